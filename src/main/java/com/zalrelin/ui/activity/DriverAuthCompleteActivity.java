/*
 * Confirmation screen shown once a driver's certification materials have been submitted. It
 * inflates its layout, reveals the content area and wires one button. Tapping that button opens
 * MenuActivity and closes this screen. The retry hook and both network callbacks are deliberately
 * empty, because this screen sends no requests.
 */
package com.zalrelin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.network.parser.ResultData;

/**
 * @ClassName: DriverAuthCompleteActivity   司机已提交认证资料
 */
public class DriverAuthCompleteActivity extends SecondaryActivity implements View.OnClickListener {
	private Button btGoToDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_auth_complete);
		showContentLayout();
		findView();
		initView();
		initData();
	}

	private void findView() {
		btGoToDetail = (Button) findViewById(R.id.btGoToDetail);
		btGoToDetail.setOnClickListener(this);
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
	public void onFailure(int responseCode, String errorDesc, int taskId, int token) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btGoToDetail:
			startActivity(new Intent(this, MenuActivity.class));
			// Finishing right after starting the menu removes this screen from the back stack, so
			// pressing back never returns here.
			finish();

			break;
		}
	}
}
