/*
 * Wraps a Retrofit-generated API interface in a JDK dynamic proxy, so each reactive call is
 * subscribed on the IO scheduler and observed on the Android main thread. The constructor first
 * builds the real service, then the proxy around it. getApiService returns the proxy and
 * getRealService the unwrapped service.
 */
package com.dorvorix.app.im.webservice.base;

import com.dorvorix.app.im.webservice.base.retrofit.RetrofitHelper;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;

/**
 * Base web service.
 *
 * The class that simply uses this WebService should provide only one constructor with no arguments and calls this class
 * constructor.
 *
 */
public class BaseWebService<T> implements InvocationHandler {

    // Get the generics ApiServiceClass by reflection.
    protected Class<T> getApiServiceClass() {
        // Works only when the runtime class directly extends BaseWebService with a concrete type
        // argument, as WebService does; otherwise this cast throws ClassCastException.
        ParameterizedType superClass = (ParameterizedType) this.getClass().getGenericSuperclass();
        return (Class<T>) superClass.getActualTypeArguments()[0];
    }

    protected BaseWebService(String baseURL) {
        // Any subclass override runs here, before the subclass constructor body, so an override
        // must not rely on subclass fields. It must also set apiService, or the next line throws
        // NullPointerException.
        createApiService(baseURL);
        apiServiceProxy = (T) Proxy.newProxyInstance(apiService.getClass().getClassLoader(), apiService.getClass()
                .getInterfaces(), this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        // Reads apiService on each call, so replacing it after construction retargets the existing
        // proxy.
        Object result = method.invoke(apiService, args);

        if (result instanceof Observable) {

            // Example: a Single from getUserCurrentQueue performs its request on an IO thread,
            // disposal also happens there, and the observer's callbacks run on the main thread.
            return ((Observable) result).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

        } else if (result instanceof Single) {
            return ((Single) result).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

        } else if (result instanceof Flowable) {
            return ((Flowable) result).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

        } else if (result instanceof Maybe) {
            return ((Maybe) result).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

        } else if (result instanceof Completable) {
            return ((Completable) result).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

        } else {
            // Non-reactive results, such as a Retrofit Call, pass through with no scheduler
            // change.
            return result;

        }
    }

    /**
     * create the api service use the RetrofitHelper, subclasses can override this method to create their custom API
     * client.
     */
    protected void createApiService(String baseURL) {
        Class<T> apiServiceClass = getApiServiceClass();

        apiService = new RetrofitHelper().createService(baseURL, apiServiceClass);
    }

    public T getApiService() {
        return apiServiceProxy;
    }

    public T getRealService() {
        return apiService;
    }

    protected T apiService;
    protected T apiServiceProxy;
}
