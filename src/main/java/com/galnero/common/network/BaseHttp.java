/*
 * Contract for sending GET or POST requests with parameters, and for downloading a URL to a target
 * path.
 */
package com.galnero.common.network;

/**
 * HTTP请求接口，BaseUrlHttpUtils用xUtils实现
 */
public interface BaseHttp {

	void send(HttpMethod method, String url, RequestParams params, ResultListener listener);

	void download(String url, String target, boolean autoResume, DownlaodListener downlaodListener);
}
