/*
 * Shows and hides one shared progress dialog. The isShowing checks stop a second dialog from
 * stacking and skip a dismiss when nothing is showing.
 */
package com.dorvorix.app.im.utils;

import android.content.Context;

import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

public class LoadingUtil {
    public static void showLoading(Context context) {
        if (null != context && !DialogMaker.isShowing()) {
            // The dialog is cancelable, with a no-op cancel listener, so back closes it with no
            // follow-up action. Tapping outside does not close it.
            DialogMaker.showProgressDialog(context, null, "加载中", true, di -> {
            }).setCanceledOnTouchOutside(false);
        }
    }

    public static void dismissLoading() {
        if (DialogMaker.isShowing()) {
            DialogMaker.dismissProgressDialog();
        }
    }
}
