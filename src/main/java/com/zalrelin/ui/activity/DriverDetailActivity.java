/*
 * Shows one driver's profile, passed in as an intent extra, as a header image, a status line and a
 * column of "label：value" rows built in code. Rows, the failure reason and the verify button
 * depend on the status code string. The button starts the verification flow. The screen registers
 * with StatusListenerManager in onCreate, unregisters in onDestroy, and closes itself when the
 * driver-info upload status is reported.
 */
package com.zalrelin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.entity.DriverInfo;
import com.zalrelin.methods.StatusListenerManager;
import com.zalrelin.network.parser.ResultData;

/**
 * 司机资料详情：认证状态、基本信息、驾驶证和从业资格证信息，可查看证件照片。
 * A failed, incomplete or only locally saved profile (status 1, 2, 100) can be verified again
 * from here, through the same steps as the first verification.
 */
public class DriverDetailActivity extends SecondaryActivity implements View.OnClickListener, StatusListenerManager.StatusListener {

	/** 准驾车型，与DriverAuthBaseInfoFirstActivity的顺序一致，permitType从1开始 */
	private static final String[] PERMIT_TYPES = {"A1", "A2", "A3", "B1", "B2", "C1"};

	/**
	 * Read once in onCreate from the "driverInfo" extra; initData reads its fields directly, so
	 * the activity must be started with that extra, as startThisActivity does.
	 */
	private DriverInfo driverInfo;
	/**
	 * Rows are only ever appended here, never cleared, so initData must run only once per
	 * instance.
	 */
	private LinearLayout llItemLayout;

	/**
	 * Passes the profile as a Serializable extra under "driverInfo", the key onCreate reads back.
	 */
	public static void startThisActivity(Context context, DriverInfo driverInfo) {
		Intent intent = new Intent(context, DriverDetailActivity.class);
		intent.putExtra("driverInfo", driverInfo);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_detail);
		setTitleView("资料详情", null);
		// 重新认证提交或保存后（tag 7）关闭，和认证各页一样
		StatusListenerManager.getInstance().addListener(this);
		driverInfo = (DriverInfo) getIntent().getSerializableExtra("driverInfo");
		llItemLayout = (LinearLayout) findViewById(R.id.llItemLayout);
		findViewById(R.id.tvPicture).setOnClickListener(this);
		// Runs after llItemLayout is found, because addItem appends to it.
		initData();
		showContentLayout();
	}

	private void initData() {
		ImageView ivHead = (ImageView) findViewById(R.id.ivHead);
		// A null or empty logo shows the default head icon instead of loading an image.
		if (!TextUtils.isEmpty(driverInfo.logo)) {
			ImageLoader.getInstance().displayImage(driverInfo.logo, ivHead);
		} else {
			ivHead.setImageResource(R.drawable.head_ico);
		}
		((TextView) findViewById(R.id.tvStatus)).setText(getStatusText(driverInfo.status));

		addItem("姓名", driverInfo.name);
		addItem("身份证号", driverInfo.card);
		addItem("准驾车型", getPermitTypeText(driverInfo.permitType));
		addItem("驾驶证档案编号", driverInfo.permit);
		addItem("驾驶证初次领证日期", driverInfo.permitDate);
		addItem("驾驶证有效期", getPeriodText(driverInfo.permitStartDate, driverInfo.permitEndDate));
		addItem("从业资格证号", driverInfo.certificate);
		addItem("从业资格证初次领证日期", driverInfo.certificateDate);
		addItem("从业资格证有效期", getPeriodText(driverInfo.certificateStartDate, driverInfo.certificateEndDate));
		// The failure reason row appears only for status "1" (认证失败).
		if ("1".equals(driverInfo.status)) {
			addItem("失败原因", driverInfo.remark);
		}

		Button btNext = (Button) findViewById(R.id.btNext);
		// Statuses "1", "2" and "100" show the button; "0", "3", "4" and unknown values hide it.
		// Status "1" is labelled 重新认证, and "2" or "100" are labelled 补充信息.
		boolean canVerify = "1".equals(driverInfo.status) || "2".equals(driverInfo.status) || "100".equals(driverInfo.status);
		btNext.setVisibility(canVerify ? View.VISIBLE : View.GONE);
		btNext.setText("1".equals(driverInfo.status) ? "重新认证" : "补充信息");
		btNext.setOnClickListener(this);
	}

	private void addItem(String label, String value) {
		TextView tv = new TextView(this);
		tv.setPadding(30, 25, 30, 25);
		tv.setTextColor(0xff333333);
		// A null value still gives a row with an empty value, e.g. "姓名：".
		tv.setText(label + "：" + (value == null ? "" : value));
		llItemLayout.addView(tv);
	}

	private String getStatusText(String status) {
		if ("0".equals(status)) {
			return "认证中";
		} else if ("1".equals(status)) {
			return "认证失败";
		} else if ("2".equals(status)) {
			return "资料未完善";
		} else if ("3".equals(status)) {
			return "资料确认中";
		} else if ("4".equals(status)) {
			return "已认证";
		} else if ("100".equals(status)) {
			return "资料未提交";
		}
		// Any other code, including null, shows the raw value, e.g. "未知状态:null".
		return "未知状态:" + status;
	}

	private String getPermitTypeText(String permitType) {
		try {
			// permitType is 1-based: "1" gives index 0, "A1", and "5" gives "B2". "7", "-1", null
			// or non-numeric text all throw and fall through to "".
			return PERMIT_TYPES[Integer.parseInt(permitType) - 1];
		} catch (Exception e) {
			// 未选择（-1）或空
			return "";
		}
	}

	private String getPeriodText(String start, String end) {
		// Gives "" only when both ends are empty; otherwise start and end are joined with " 至 ".
		return TextUtils.isEmpty(start) && TextUtils.isEmpty(end) ? "" : start + " 至 " + end;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvPicture:
				// 只查看，不修改
				DriverAuthPersonDocActivity.startThisActivity(this, false, driverInfo, 0);
				break;
			case R.id.btNext:
				// No DriverInfo is passed on, and this screen stays open until changed() receives
				// the upload status.
				startActivity(new Intent(this, DriverAuthBaseInfoActivity.class));
				break;
		}
	}

	@Override
	public void changed(int tag, Object obj) {
		// Other status tags are ignored.
		if (tag == Global.STATUS_UPLOAD_DRIVER_INFO) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the addListener call in onCreate.
		StatusListenerManager.getInstance().removeListener(this);
		super.onDestroy();
	}

	/**
	 * This screen makes no network requests of its own, so the callbacks required by the base
	 * class are left empty.
	 */
	@Override
	public void onRetryClick() {
	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
	}
}
