/*
 * Provides a shared client for ApiService whose base URL can be replaced at runtime. The holder
 * class creates the shared instance on the first getInstance call. The inherited constructor
 * builds the service through the createApiService override here, which uses MyRetrofitHelper, and
 * getService hands out the thread-switching proxy.
 */
package com.dorvorix.app.im.webservice;

import com.dorvorix.app.im.BTR_IM;
import com.dorvorix.app.im.webservice.api.ApiService;
import com.dorvorix.app.im.webservice.base.BaseWebService;
import com.dorvorix.app.im.webservice.retrofit.MyRetrofitHelper;

public class WebService extends BaseWebService<ApiService> {

    private static class WebServiceHolder {
        private static WebService mInstance = new WebService();
    }

    public WebService() {
        super(BTR_IM.HOST);
    }

    protected void createApiService(String baseUrl) {
        Class<ApiService> apiServiceClass = getApiServiceClass();
        // 处理动态域名
        apiService = new MyRetrofitHelper().createService(baseUrl, apiServiceClass);
    }

    public static WebService getInstance() {
        return WebServiceHolder.mInstance;
    }

    /**
     * app动态域名接口地址修改
     */
    public static void changeBaseURL(String baseURL) {
        // Only apiService is replaced on the shared instance. The proxy from getService keeps
        // working, because invoke reads apiService on every call, so later calls go to the new
        // base URL.
        WebService.getInstance().createApiService(baseURL);
    }


    public static ApiService getService() {
        return getInstance().getApiService();
    }

}
