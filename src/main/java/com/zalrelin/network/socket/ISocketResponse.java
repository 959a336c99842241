/*
 * Callback contract through which socket clients deliver received replies and report failures.
 */
package com.zalrelin.network.socket;

/**
 * Socket 数据收发回调
 */
public interface ISocketResponse {

    void onSocketResponse(String head, String response);

    void onSendFailure();

}
