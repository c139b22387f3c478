package com.dorvorix.app.im.webservice.base.resp;

/**
 * 数据回调接口
 */
public interface ResponseListener<T> {
	//成功
	void success(T response);

	//失败
	void fail(T response);
}
