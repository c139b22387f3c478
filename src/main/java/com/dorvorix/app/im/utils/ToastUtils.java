/*
 * Toast helpers. show(Context, String) makes a new short toast each time. show(String) reuses one
 * long toast built from the context stored by init, and does nothing if init was never called or
 * the message is empty.
 */
package com.dorvorix.app.im.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {
    private static Toast toast;
    private static Context toastContext ;

    public static void  init(Context context){
        toastContext = context ;
    }

    public static void show(Context context, String msg) {
        try {
            // Any exception from creating or showing the toast is printed and swallowed, so the
            // caller never sees it.
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void show( String msg) {
        try {
            if (!TextUtils.isEmpty(msg) && toastContext != null){
                // Reusing one Toast makes rapid calls replace the text instead of queueing. The
                // first creation fixes LENGTH_LONG for all later calls.
                if (toast == null) {
                    toast = Toast.makeText(toastContext, msg, Toast.LENGTH_LONG);
                } else {
                    toast.setText(msg);
                }
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
