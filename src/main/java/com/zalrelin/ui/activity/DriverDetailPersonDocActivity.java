/*
 * Lets the user pick a photo and hands its file path back to the activity that launched this
 * screen. The launcher supplies a tag and an upload flag, and both are passed unchanged to
 * SelectPhotoActivity whenever the picker is opened. changed() takes a path from
 * StatusListenerManager when the status tag is one of two selection constants, then switches the
 * screen to a preview with confirm and reselect options. A later press of the button returns that
 * path with RESULT_OK. The listener is registered in onCreate and removed in onDestroy.
 */
package com.zalrelin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.entity.DriverInfo;
import com.zalrelin.methods.StatusListenerManager;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.view.photo.imageloader.SelectPhotoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DriverDetailPersonDocActivity extends SecondaryActivity implements
		View.OnClickListener, StatusListenerManager.StatusListener {

	private TextView tvDesc;
	private ImageView ivPic;
	private Button btNext;
	/**
	 * Null until changed() stores a selection; onClick uses its emptiness to choose between
	 * opening the picker and returning the result.
	 */
	private String path;
	/**
	 * Forwarded unchanged to SelectPhotoActivity; it is -1 when the launcher supplied no tag.
	 */
	private int tag;
	private boolean isUploadPic;
	private DriverInfo driverInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_detail_person_doc);
		// Paired with removeListener in onDestroy, so the manager stops calling this activity once
		// it is destroyed.
		StatusListenerManager.getInstance().addListener(this);
		driverInfo = (DriverInfo) getIntent().getSerializableExtra("driverInfo");
		tag = getIntent().getIntExtra("tag", -1);
		isUploadPic = getIntent().getBooleanExtra("isUploadPic", false);
		findView();
		initView();
		showContentLayout();
		initData();
	}

	private void findView() {
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		ivPic = (ImageView) findViewById(R.id.ivPic);
		btNext = (Button) findViewById(R.id.btNext);
		btNext.setOnClickListener(this);
	}

	private void initView() {
	}

	private void initData() {
	}

	@Override
	public void onRetryClick() {

	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {

	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId,
			int token) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// tvDesc only gets this click listener after a photo has been chosen, so this case serves
		// reselection.
		case R.id.tvDesc:
			SelectPhotoActivity.startThisActivity(this, isUploadPic, tag);
			break;
		case R.id.btNext:
			// On the first press with no photo the button opens the picker. Once changed() has set
			// path, the same button returns it under "path" and closes the screen.
			if (TextUtils.isEmpty(path)) {
				SelectPhotoActivity.startThisActivity(this, isUploadPic, tag);
			}else {
				Intent data = new Intent();
				data.putExtra("path", path);
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void changed(int tag, Object obj) {
		// Other status tags are ignored, so unrelated broadcasts leave path untouched.
		if (tag == Global.STATUS_SELECT_PIC || tag == Global.STATUS_SELECT_DRIVER_INFO_PERSON_DOC_PIC) {
			path = (String) obj;
			// View changes go through runOnUiThread, so they run on the main thread whichever
			// thread called changed().
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Clears the placeholder background so only the loaded image shows.
					ivPic.setBackgroundResource(0);
					ImageLoader.getInstance().displayImage("file://" + path,
							ivPic);
					btNext.setText("确定选择");
					tvDesc.setText("重新选择");
					tvDesc.setTextColor(0xffff9600);
					tvDesc.setGravity(Gravity.RIGHT);
					tvDesc.setOnClickListener(DriverDetailPersonDocActivity.this);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		StatusListenerManager.getInstance().removeListener(this);
		super.onDestroy();
	}

	/**
	 * The caller receives the chosen path as extra "path" in onActivityResult under request code
	 * code.
	 */
	public static void startThisActivityForResult(Activity activity, int tag,
			boolean isUploadPic, int code) {
		Intent intent = new Intent(activity,
				DriverDetailPersonDocActivity.class);
		intent.putExtra("isUploadPic", isUploadPic);
		intent.putExtra("tag", tag);
		activity.startActivityForResult(intent, code);
	}
}
