/*
 * Offers two sources for a single photo, the camera or a gallery picker, and passes the chosen
 * file path to PrePhotoActivity with the upload flag and tag this screen was started with. A
 * camera capture writes to a file whose path is kept in cameraPath and survives recreation through
 * the saved state. The picker returns its list in the result intent. Either way, onActivityResult
 * resolves one path and then closes this screen.
 */
package com.zalrelin.ui.view.photo.imageloader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.yongchun.library.utils.FileUtils;
import com.yongchun.library.view.ImageSelectorActivity;
import com.zalrelin.R;
import com.zalrelin.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择照片：拍照或从相册选一张，然后到PrePhotoActivity预览。
 * PrePhotoActivity uploads it when asked to and hands the path to the status listeners
 * (6 for the head picture, 10 for the others).
 */
public class SelectPhotoActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_CODE_CAMERA = 1;

	private boolean isUploadPic;
	private int tag;
	private String cameraPath;

	/**
	 * These extra keys must match the ones read back in onCreate.
	 */
	public static void startThisActivity(Activity activity, boolean isUploadPic, int tag) {
		Intent intent = new Intent(activity, SelectPhotoActivity.class);
		intent.putExtra("isUploadPic", isUploadPic);
		intent.putExtra("tag", tag);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_photo);
		isUploadPic = getIntent().getBooleanExtra("isUploadPic", false);
		// A missing tag reads as -1 and is passed on unchanged.
		tag = getIntent().getIntExtra("tag", -1);
		if (savedInstanceState != null) {
			// Restores the capture file path when the activity was recreated while the camera was
			// in front; without it, a camera result would yield no path.
			cameraPath = savedInstanceState.getString("cameraPath");
		}
		findViewById(R.id.tvCamera).setOnClickListener(this);
		findViewById(R.id.tvPicture).setOnClickListener(this);
		findViewById(R.id.tvCancel).setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraPath", cameraPath);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvCamera:
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Checks that some app handles the capture intent. If none does, the tap does
				// nothing.
				if (intent.resolveActivity(getPackageManager()) != null) {
					File cameraFile = FileUtils.createCameraFile(this);
					cameraPath = cameraFile.getAbsolutePath();
					// The camera writes the full image to this file, so the result intent is never
					// read for camera results.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
					startActivityForResult(intent, REQUEST_CODE_CAMERA);
				}
				break;
			case R.id.tvPicture:
				// 单选一张，不显示相机、不预览、不裁剪
				ImageSelectorActivity.start(this, 1, ImageSelectorActivity.MODE_SINGLE, false, false, false);
				break;
			case R.id.tvCancel:
				finish();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results leave this screen open so the user can choose again.
		if (resultCode != RESULT_OK) {
			return;
		}
		String path = null;
		if (requestCode == REQUEST_CODE_CAMERA) {
			path = cameraPath;
		} else if (requestCode == ImageSelectorActivity.REQUEST_IMAGE && data != null) {
			ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra(ImageSelectorActivity.REQUEST_OUTPUT);
			if (images != null && images.size() > 0) {
				path = images.get(0);
			}
		}
		// With no path found, the screen stays open. On success it finishes, so going back from
		// the preview skips it.
		if (path != null) {
			PrePhotoActivity.startThisActivity(this, path, isUploadPic, tag);
			finish();
		}
	}
}
