/*
 * Shows a QR code built from the "content" intent extra, with an optional "desc" text below it.
 * When content is missing or empty, a no-data layout is shown instead of the code.
 */
package com.zalrelin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.utils.Utils;

public class SellTicketActivity extends SecondaryActivity implements
		OnClickListener {
	private TextView tvDesc;

	private ImageView ivTicket;
	private String content;
	private String desc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sell_ticket);
		content = getIntent().getStringExtra("content");
		desc = getIntent().getStringExtra("desc");
		setTitleView("二维码", null);
		findView();
		// Empty or missing content shows the no-data layout, since there is nothing to encode.
		if (!TextUtils.isEmpty(content)) {
			setTicketContent(content);
		} else {
			showNoDataLayout();
			setNoDataLayoutTextView("数据为空");
		}
	}

	private void findView() {
		ivTicket = (ImageView) findViewById(R.id.ivTicket);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		if (!TextUtils.isEmpty(desc)) {
			tvDesc.setText(desc);
		}
	}

	/**
	 * Encodes the text as a QR bitmap 500 in size; if encoding throws, the image view is left
	 * unchanged.
	 */
	private void setTicketContent(String content) {
		try {
			// 生成二维码
			ivTicket.setImageBitmap(Utils.createQRCode(content, 500));
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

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

	/**
	 * Launches without a description, so the layout's own text stays visible.
	 */
	public static void startThisActivity(Activity activity, String content) {
		Intent intent = new Intent(activity, SellTicketActivity.class);
		intent.putExtra("content", content);
		activity.startActivity(intent);
	}

	public static void startThisActivity(Activity activity, String desc,
			String content) {
		Intent intent = new Intent(activity, SellTicketActivity.class);
		intent.putExtra("desc", desc);
		intent.putExtra("content", content);
		activity.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
