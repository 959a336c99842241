/*
 * Sends the system camera to write into a fresh file and reports that file's path back. onCreate
 * launches the camera, onSaveInstanceState keeps the path across recreation, and onActivityResult
 * turns a successful shot into the result.
 */
package com.zalrelin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.yongchun.library.utils.FileUtils;
import com.zalrelin.base.BaseActivity;
import com.zalrelin.utils.ToastUtil;

import java.io.File;

/**
 * 拍摄证件照片：调用系统相机拍到一个新文件，成功时以"url"返回该文件路径
 */
public class CameraActivity extends BaseActivity {

	private static final int REQUEST_CODE_CAMERA = 1;
	/**
	 * Kept as a field and saved in the state bundle because the camera writes to EXTRA_OUTPUT, and
	 * its result need not carry the path.
	 */
	private String cameraPath;

	/**
	 * The system camera frames the shot itself, so the orientation and the kind of card are not
	 * handed on.
	 */
	public static void startThisActivityForResult(Activity activity, boolean isLandscape, int docCardKey, int requestCode) {
		activity.startActivityForResult(new Intent(activity, CameraActivity.class), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A screen rebuilt while the camera is open keeps waiting for that camera's result.
		if (savedInstanceState != null) {
			cameraPath = savedInstanceState.getString("cameraPath");
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(getPackageManager()) != null) {
			File cameraFile = FileUtils.createCameraFile(this);
			cameraPath = cameraFile.getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		} else {
			ToastUtil.showShort("无法打开相机");
			// Finishing without setResult leaves the caller with RESULT_CANCELED.
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraPath", cameraPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other outcome, such as a cancelled shot, also finishes without a result, so the
		// caller sees RESULT_CANCELED and no url.
		if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
			Intent result = new Intent();
			result.putExtra("url", cameraPath);
			setResult(RESULT_OK, result);
		}
		finish();
	}
}
