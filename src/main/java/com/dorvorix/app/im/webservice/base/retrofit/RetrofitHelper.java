/*
 * Each createService call is independent, and nothing is cached between calls.
 */
package com.dorvorix.app.im.webservice.base.retrofit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services: OkHttp (subclasses add to it in setCustomConfig), RxJava2 call adapter,
 * Gson converter.
 */
public class RetrofitHelper {

    /**
     * Builds a new OkHttp client and Retrofit instance on each call, so a changed base URL needs a
     * new service. Retrofit rejects a malformed base URL, or one whose path does not end in '/'.
     */
    public <S> S createService(String baseUrl, Class<S> service) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Subclass settings are applied before build, so the interceptors or timeouts they add
        // take effect.
        setCustomConfig(builder);
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }

    /**
     * Does nothing by default.
     */
    protected void setCustomConfig(OkHttpClient.Builder builder) {
    }
}
