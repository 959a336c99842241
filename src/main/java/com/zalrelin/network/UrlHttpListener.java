/*
 * Callbacks for an HTTP task's success or failure, each given the task id and token.
 */
package com.zalrelin.network;

import com.zalrelin.network.parser.ResultData;

public interface UrlHttpListener<T> {
    void onSuccess(ResultData resultData, int taskId, int token);

    void onFailure(int failureCode, String responseString, int taskId, int token);
}
