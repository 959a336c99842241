/*
 * Shows one image full-screen, launched with a path, an upload flag and a tag. Preview-only tags
 * draw the image straight into the PhotoView. Other tags load it into defaultBitmap through the
 * loading listener, so the user can rotate it and press Use. Use writes the bitmap to a file and
 * replaces path with that file. It then either uploads the file (head or document tag) and waits
 * for onSuccess or onFailure, or notifies StatusListenerManager directly. A successful upload and
 * a direct selection both broadcast the new path and finish the screen.
 */
package com.zalrelin.ui.view.photo.imageloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.methods.StatusListenerManager;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.utils.FileUtil;
import com.zalrelin.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoView;

public class PrePhotoActivity extends SecondaryActivity implements View.OnClickListener {
	/**
	 * Values for the "tag" extra; they decide which buttons show in onCreate and what Use does in
	 * onClick.
	 */
	public static final int TAG_HEAD_PIC = 0;		//头像
	public static final int TAG_PERSON_DOC_PIC = 1;	//证照
	public static final int TAG_PERSON_DOC_SAMPLE = 2;//证照示例图片
	public static final int TAG_PERSON_DOC_PIC_PRE = 3; //证照预览
	public static final int TAG_ACCIDENT_NOTIFY = 4;//事故快报图片

	/**
	 * Tokens sent with each upload request and echoed back to onSuccess and onFailure, which use
	 * them to tell the two uploads apart.
	 */
	private static final int TOKEN_UPLOAD_LOGO = 0;  // 上传头像
	private static final int TOKEN_UPLOAD_PAPERWORK = 1; // 上传证件

	private TextView tvCancel;
	private TextView tvRotate;
	private TextView tvUse;
	private PhotoView photoView;

	/**
	 * Bitmap used in edit mode. It is set only when the loading listener completes and is replaced
	 * on each rotation, so it stays null in preview-only mode and until loading ends.
	 */
	private Bitmap defaultBitmap;

	/**
	 * Holds the source image on entry; after Use it holds the path of the saved, possibly rotated
	 * bitmap, which is what gets uploaded and broadcast.
	 */
	private String path;
	private boolean isUploadPic;
	private int tag;

	/**
	 * Degrees added per Rotate tap; each tap rotates the current bitmap again, so four taps bring
	 * it back to its first orientation.
	 */
	private int rotateAngel = 90;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_photo);
		setTitleLayoutVisible(View.GONE);
		isUploadPic = getIntent().getBooleanExtra("isUploadPic", false);
		// A missing tag reads as -1, which falls into the editable branch below.
		tag = getIntent().getIntExtra("tag", -1);
		path = getIntent().getStringExtra("path");
		findView();
		// Preview-only tags hide Use and Rotate, so no bitmap is needed and the loader can draw
		// into the view itself.
		if (tag == TAG_PERSON_DOC_SAMPLE || tag == TAG_PERSON_DOC_PIC_PRE
				|| tag == TAG_ACCIDENT_NOTIFY) {
			tvUse.setVisibility(View.INVISIBLE);
			tvRotate.setVisibility(View.INVISIBLE);
			ImageLoader.getInstance().displayImage(
					path.startsWith("http") ? path : "file://" + path,
					photoView);
		} else {
			tvUse.setVisibility(View.VISIBLE);
			tvRotate.setVisibility(View.VISIBLE);
			// loadImage has no target view, so the listener must keep the bitmap for Rotate and
			// Use to work on.
			ImageLoader.getInstance().loadImage(
					path.startsWith("http") ? path : "file://" + path,
					simpleImageLoadingListener);
		}
		showContentLayout();
	}

	private void findView() {
		tvCancel = (TextView) findViewById(R.id.tvCancel);
		tvRotate = (TextView) findViewById(R.id.tvRotate);
		tvUse = (TextView) findViewById(R.id.tvUse);
		photoView = (PhotoView) findViewById(R.id.photoView);
		tvCancel.setOnClickListener(this);
		tvRotate.setOnClickListener(this);
		tvUse.setOnClickListener(this);
	}

	private void uploadPaperwork() { // 上传证件
		// The dialog stays up until onSuccess or onFailure calls dismissDialog.
		showProgressDialog("证件上传中~");
		UrlHttpManager.getInstance().uploadPaperwork(this, path,
				TOKEN_UPLOAD_PAPERWORK);
	}

	private void uploadLogo() { // 上传头像
		showProgressDialog("头像上传中~");
		UrlHttpManager.getInstance().uploadLogo(this, path, TOKEN_UPLOAD_LOGO);
	}

	@Override
	public void onRetryClick() {

	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		// Dismissed first so the dialog closes whatever the token or result.
		dismissDialog();
		switch (token) {
		case TOKEN_UPLOAD_LOGO:
			if (resultData.isSuccess()) {
				ToastUtil.showShort("上传成功！");

				StatusListenerManager.getInstance().notifyListener(Global.STATUS_SELECT_PIC, path);
				finish();
			} else {
				// The failure toast reads "[code]message", so code 3 with message "x" shows
				// "[3]x".
				ToastUtil.showShort("[" + resultData.code + "]"
						+ resultData.getMsg());
			}
			break;
		case TOKEN_UPLOAD_PAPERWORK:
			if (resultData.isSuccess()) {
				ToastUtil.showShort("上传成功！");

				StatusListenerManager.getInstance().notifyListener(Global.STATUS_UPLOAD_PAPERWORK, path);
				finish();
			} else {
				ToastUtil.showShort("[" + resultData.code + "]"
						+ resultData.getMsg());
			}
			break;
		}
	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId,
			int token) {
		dismissDialog();
		// Only the logo token gets a toast; a failed paperwork upload just closes the dialog.
		switch (token) {
		case TOKEN_UPLOAD_LOGO:
			ToastUtil.showShort("[" + responseCode + "]" + "网络错误，请重试！");

		}
	}

	/**
	 * Packs the three extras that onCreate reads, so the keys must match the ones used there.
	 */
	public static void startThisActivity(Activity activity, String path,
			boolean isUploadPic, int tag) {
		Intent intent = new Intent(activity, PrePhotoActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("isUploadPic", isUploadPic);
		intent.putExtra("tag", tag);
		activity.startActivity(intent);
	}

	public static void startThisActivity(Context activity, String path,
			boolean isUploadPic, int tag) {
		Intent intent = new Intent(activity, PrePhotoActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("isUploadPic", isUploadPic);
		intent.putExtra("tag", tag);
		activity.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCancel:
			onBackPressed();
			break;
		case R.id.tvUse:
			// Saves the current bitmap, including any rotation, and works from that file from here
			// on rather than from the source path.
			path = FileUtil.saveDrawableReturnPath(defaultBitmap);
			// If isUploadPic is set but the tag is neither head nor document, no upload runs and
			// the screen stays open.
			if (isUploadPic) {
				if (tag == TAG_HEAD_PIC) { // 上传头像
					uploadLogo();
				} else if (tag == TAG_PERSON_DOC_PIC) { // 上传证件
					uploadPaperwork();
				}
			} else {
				StatusListenerManager.getInstance().notifyListener(Global.STATUS_SELECT_DRIVER_INFO_PERSON_DOC_PIC, path);
				finish();
			}
			break;
		case R.id.tvRotate:
			// Rotate tapped before loading completes does nothing.
			if (defaultBitmap == null) {
				break;
			}
			defaultBitmap = rotateBitmap(rotateAngel, defaultBitmap);
			photoView.setImageBitmap(defaultBitmap);
			break;
		}
	}

	private Bitmap rotateBitmap(int angle, Bitmap mBitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// filter=true smooths the resampled result; a 90 degree turn swaps the sides, so 400x300
		// becomes 300x400.
		return Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
				mBitmap.getHeight(), matrix, true);
	}

	/**
	 * Created when the activity object is constructed, so it already exists when onCreate passes
	 * it to loadImage; onLoadingComplete supplies the bitmap that Rotate and Use need.
	 */
	private SimpleImageLoadingListener simpleImageLoadingListener = new SimpleImageLoadingListener() {

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			defaultBitmap = loadedImage;
			photoView.setImageBitmap(loadedImage);
		}

	};
}
