/*
 * Download callbacks: start, progress as current of total, the finished file, or a failure
 * message.
 */
package com.galnero.common.network;

import java.io.File;

/**
 * 下载回调
 */
public interface DownlaodListener {

	void onSuccess(File file);

	void onFailure(String msg);

	void onStart();

	void onLoading(long total, long current, boolean isUploading);
}
