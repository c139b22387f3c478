/*
 * Adapts RxJava Observer and SingleObserver callbacks to a ResponseListener's success and fail.
 * Every result goes through onSuccess: null is routed to onError, a response reporting success
 * goes to success, and any other response goes to fail unchanged. Stream errors reach fail as
 * status -501, and an exception thrown inside success reaches it as -502. Each subscription can be
 * added to a shared CompositeDisposable, so one dispose cancels them all.
 */
package com.dorvorix.app.im.webservice.base.observer;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.dorvorix.app.im.webservice.base.resp.BaseResponse;
import com.dorvorix.app.im.webservice.base.resp.ResponseListener;

import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;

import java.lang.reflect.ParameterizedType;

/**
 * 实现Observer的默认实现类,不代表任何操作.
 * <p/>
 * 1.初始化可以绑定CompositeDisposable实现,统一管理多个网络请求.
 * 2.初始化可以自定义网络访问结果处理类实现ResponseListener接口
 * 3.泛型为具体对象,例如BaseResponse子类(业务对象相关.没有就是BaseResponse)
 *
 */
public class RxObserver<T extends BaseResponse> implements Observer<T>, ResponseListener<T>, SingleObserver<T> {


    public RxObserver() {
        this(null, null);

    }

    public RxObserver(CompositeDisposable compositeDisposable) {
        this(compositeDisposable, null);
    }

    public RxObserver(ResponseListener responseListener) {
        this(null, responseListener);
    }

    public RxObserver(CompositeDisposable mCompositeDisposable, ResponseListener mResponseListener) {
        this.mCompositeDisposable = mCompositeDisposable;
        // Without an explicit listener the observer acts as its own listener, so a subclass
        // overrides success and fail; the defaults here do nothing.
        this.mResponseListener = mResponseListener == null ? this : mResponseListener;
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.add(d);
        }
    }

    @Override
    public void onNext(T t) {
        // Observable emissions take the same path as a Single result.
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        Log.d("RxObserver-onError", e.getLocalizedMessage(), e);
        this.mResponseListener.fail(this.createErrorResponse(-501, "网络异常"));
    }

    protected T createErrorResponse(int status, String message) {
        try {
            // Works only in a subclass with a concrete type argument, such as an anonymous new
            // RxObserver<Foo>(){}. Otherwise the cast throws and a plain BaseResponse is returned.
            TypeToken<?> typeToken = TypeToken.get(((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
            // Needs a public no-argument constructor on the response type; if it is missing, the
            // exception is logged below.
            T errorResp = (T) typeToken.getRawType().getConstructor().newInstance();
            if (errorResp != null) {
                errorResp.setStatus(status);
                errorResp.setMessage(message);
                return errorResp;
            }
        } catch (Exception ex) {
            Log.d("RxObserver-createError", ex.getLocalizedMessage(), ex);
        }
        // On any failure above, fail() receives a plain BaseResponse with the status and message.
        BaseResponse errorResp = new BaseResponse();
        errorResp.setStatus(status);
        errorResp.setMessage(message);
        return (T) errorResp;

    }

    @Override
    public void onSuccess(T t) {
        if (t == null) {
            // A null result is reported like a stream error, so fail receives status -501.
            this.onError(new NullPointerException());
        } else {
            if (t.isSuccess()) {
                try {
                    this.mResponseListener.success(t);
                } catch (Throwable e) {
                    // Fatal errors such as VirtualMachineError are rethrown here rather than
                    // becoming a -502 response.
                    Exceptions.throwIfFatal(e);
                    Log.d("RxObserver-onSuccess()", e.getLocalizedMessage(), e);
                    this.mResponseListener.fail(this.createErrorResponse(-502, "系统异常"));
                }
            } else {
                // The server's own response is passed through, so fail sees its status and message
                // rather than a generated one.
                this.mResponseListener.fail(t);
            }
        }
    }

    @Override
    public void fail(T response) {
    }

    @Override
    public void success(T response) {

    }

    /**
     * Nothing is needed here, because an Observable result was already handled in onNext.
     */
    @Override
    public void onComplete() {

    }

    //注册订阅处理器--管理多个网络请求,
    protected CompositeDisposable mCompositeDisposable;
    //当前Observer请求结果处理器
    protected ResponseListener mResponseListener;
}
