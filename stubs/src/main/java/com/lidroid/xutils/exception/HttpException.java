// Stand-in for the xUtils 2 HTTP library: the failure handed to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private final int exceptionCode;

	/** code is the HTTP status, or 0 when no answer came (connect/read error). */
	public HttpException(int code, String msg) {
		super(msg);
		exceptionCode = code;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
