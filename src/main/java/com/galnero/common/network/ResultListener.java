/*
 * Receives the outcome of a send: result text, or an error code and message.
 */
package com.galnero.common.network;

public interface ResultListener {
	void onSuccess(String result);

	void onFailure(int code, String errMsg);
}
