package com.dorvorix.app.im.webservice.response;

import com.dorvorix.app.im.webservice.base.resp.BaseResponse;

/**
 * BaseResponse with its business object in "model".
 */
public class ResponseData<T> extends BaseResponse {

    private T model;

    public T getModel() {
        return model;
    }
}
