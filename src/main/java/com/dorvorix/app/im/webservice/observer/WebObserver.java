/*
 * An RxObserver over BaseResponse results whose failure handling shows a toast. The four
 * constructors only forward the optional disposable container and listener to the superclass.
 */
package com.dorvorix.app.im.webservice.observer;

import android.text.TextUtils;

import com.dorvorix.app.im.utils.ToastUtils;
import com.dorvorix.app.im.webservice.base.observer.RxObserver;
import com.dorvorix.app.im.webservice.base.resp.BaseResponse;
import com.dorvorix.app.im.webservice.base.resp.ResponseListener;

import io.reactivex.disposables.CompositeDisposable;

public class WebObserver<T extends BaseResponse> extends RxObserver<T> {
    public WebObserver() {
    }

    public WebObserver(CompositeDisposable compositeDisposable) {
        super(compositeDisposable);
    }

    public WebObserver(ResponseListener listener) {
        super(listener);
    }

    public WebObserver(CompositeDisposable compositeDisposable, ResponseListener listener) {
        super(compositeDisposable, listener);
    }

    @Override
    public void fail(T response) {
        // Picks the toast text: the server message if it is non-empty, otherwise a generic message
        // with the status code, and a fixed apology when no response object arrived at all.
        if (response != null) {
            if (TextUtils.isEmpty(response.getMessage())) {
                ToastUtils.show("未知错误 code: " + response.getStatus());
            } else {
                ToastUtils.show(response.getMessage());
            }
        } else {
            ToastUtils.show("对不起，我出错了");
        }
    }
}
