/*
 * Sets up the OkHttp client for the Retrofit helper by adding a header interceptor and a proxy
 * selector. The selector follows the JVM default selector but adds a direct route after any
 * non-direct proxies. It reads the default selector on every call, so later changes to the default
 * take effect.
 */
package com.dorvorix.app.im.webservice.retrofit;

import com.dorvorix.app.im.webservice.base.retrofit.RetrofitHelper;
import com.dorvorix.app.im.webservice.interceptor.HeaderInterceptor;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;

public class MyRetrofitHelper extends RetrofitHelper {

    /**
     * Adds the header interceptor and the fallback proxy selector to the builder passed in.
     */
    @Override
    protected void setCustomConfig(OkHttpClient.Builder builder) {
        builder.addInterceptor(new HeaderInterceptor());
        builder.proxySelector(getProxySelector());
    }

    /**
     * Each call builds a new selector instance.
     */
    public static ProxySelector getProxySelector() {
        return new ProxySelector() {

            @Override
            public List<Proxy> select(URI uri) {
                if (uri == null) {
                    throw new IllegalArgumentException("uri must not be null");
                }

                // Defer to the default, user set proxy
                if (ProxySelector.getDefault() != null) {
                    List<Proxy> defaultProxies = ProxySelector.getDefault().select(
                            uri);
                    // Example: a default result of [HTTP proxy] becomes [HTTP proxy, NO_PROXY],
                    // while [DIRECT], an empty list or null is returned unchanged.
                    if (defaultProxies != null && !defaultProxies.isEmpty()
                            && defaultProxies.get(defaultProxies.size() - 1).type() != Proxy.Type.DIRECT) {

                        // Builds a new list instead of adding to the default selector's list.
                        List<Proxy> list = new ArrayList<>();
                        for (Proxy proxy : defaultProxies) {
                            list.add(proxy);
                        }

                        list.add(Proxy.NO_PROXY);
                        return list;
                    } else {
                        return defaultProxies;
                    }
                }

                // With no default selector installed, connect directly.
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress socketAddress, IOException ioe) {
                // Failures are reported to the default selector if one is set, otherwise ignored.
                if (ProxySelector.getDefault() != null) {
                    ProxySelector.getDefault().connectFailed(
                            uri, socketAddress, ioe);
                }
            }
        };
    }
}
