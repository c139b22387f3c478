/*
 * Plain bean with a boolean flag and two strings, the evaluator and a display name, each with a
 * getter and setter and no other logic.
 */
package com.dorvorix.app.im.webservice.response;

public class CanEvaluate {

    private boolean canEvaluate;
    private String evaluator;
    private String displayName;

    public boolean isCanEvaluate() {
        return canEvaluate;
    }

    public void setCanEvaluate(boolean canEvaluate) {
        this.canEvaluate = canEvaluate;
    }

    public String getEvaluator() {
        return evaluator;
    }

    public void setEvaluator(String evaluator) {
        this.evaluator = evaluator;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
