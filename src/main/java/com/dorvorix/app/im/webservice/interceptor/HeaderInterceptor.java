/*
 * Adds the logged-in account and token as headers to each outgoing OkHttp request. Without login
 * info, the request passes through unchanged.
 */
package com.dorvorix.app.im.webservice.interceptor;

import com.dorvorix.app.im.BTR_IM;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = null;
        // 已登录时附加账号和 token 请求头
        if (BTR_IM.getLoginInfo() != null) {
            Request.Builder builder = chain.request().newBuilder();
            builder.addHeader("accId", BTR_IM.getLoginInfo().getAccount());
            builder.addHeader("token", BTR_IM.getLoginInfo().getToken());
            response = chain.proceed(builder.build());
        }
        // A null response means no login info was found, so the original request proceeds
        // untouched.
        return response != null ? response : chain.proceed(chain.request());
    }
}
