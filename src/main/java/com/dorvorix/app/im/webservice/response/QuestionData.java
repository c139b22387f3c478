package com.dorvorix.app.im.webservice.response;

/**
 * A question of the chooser: groupId > 0 routes to that group, else questionOrganizationType 2
 * routes to the service desk and any other type to the supplier.
 */
public class QuestionData {

    private String questionName;
    private long groupId;
    private int questionOrganizationType;

    public String getQuestionName() {
        return questionName;
    }

    public long getGroupId() {
        return groupId;
    }

    public int getQuestionOrganizationType() {
        return questionOrganizationType;
    }
}
