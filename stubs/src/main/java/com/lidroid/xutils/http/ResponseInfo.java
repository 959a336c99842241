// Stand-in for the xUtils 2 HTTP library: a successful answer (the body String, or the downloaded File).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
