/*
 * Base dialog that clears the window background and title bar so subclass layouts draw their whole
 * frame, and carries an arbitrary tag object for callers.
 */
package com.dorvorix.app.im.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

public class BaseDialog extends Dialog {
    private Object tag;

    public BaseDialog(Context context){
        super(context);
        // 这句代码很重要，消除边框
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must come before content is added; subclasses call setContentView later, in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Returns this so calls can be chained.
     */
    public BaseDialog setTag(Object tag) {
        this.tag = tag;
        return this;
    }
}
