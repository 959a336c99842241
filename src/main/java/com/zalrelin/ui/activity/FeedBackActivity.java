/*
 * Lets the user send feedback on one scheduled line run, passed in as a MyOrderInfo under the
 * "info" extra. onCreate reads that order, fills the header (departure time, car number, line
 * card, start and end site), and wires four type tabs and a submit button to onClick. Picking a
 * tab sets selectType through setCurrentSelectTabI. Submitting checks the text and the type, then
 * sends them with the line id and date through UrlHttpManager. The result comes back in onSuccess
 * or onFailure, matched by FEED_BACK_TOKEN.
 */
package com.zalrelin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnero.common.utils.TimeUtil;
import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.entity.MyOrderInfo;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.utils.DialogToastUtil;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.ToastUtil;

/**
 * 线路反馈
 *
 */
public class FeedBackActivity extends SecondaryActivity implements View.OnClickListener {

	/**
	 * Order to report on; when it is null, onCreate finishes early and none of the view fields are
	 * assigned.
	 */
	private MyOrderInfo info;

	private TextView tvStartTime, tvCarNumber, tvLineCard, tvStartSite, tvEndSite;
	private EditText etFeedBack;
	private Button btSubmit;
	private View tab1, tab2, tab3, tab4;

	private UrlHttpManager httpManager;

	/**
	 * Token passed with the feedback request; onSuccess only acts when the same value comes back.
	 */
	private final int FEED_BACK_TOKEN = 0x00;
	/**
	 * 选中的反馈类型，-1 表示未选择（tab4 对应 0）
	 */
	private int selectType = -1;

	/**
	 * A missing "info" extra shows a toast and closes the screen; findView and initData run only
	 * when the order is present.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("线路反馈", null);
		setContentView(R.layout.activity_feed_back);
		info = (MyOrderInfo) getIntent().getSerializableExtra("info");
		if (info == null) {
			ToastUtil.showShort("线路数据错误");
			finish();
		} else {
			httpManager = UrlHttpManager.getInstance();
			findView();
			initData();
		}
	}

	private void initData() {
		setTopViewData();
	}

	/**
	 * Fills the header from the order. An empty car number hides its view (GONE), while an empty
	 * line card is only INVISIBLE, so it keeps its space. carStatus 1 or 2 picks the _blue
	 * drawables and 3 the _gray ones; any other status keeps the layout defaults. With a line
	 * card, the car number and line card get left/right halves; without one, the car number gets a
	 * single shape.
	 */
	private void setTopViewData() {
		tvStartTime.setText(TimeUtil.dateFormatToString(info.startDate, "HH:mm"));
		if (!StringUtil.isEmptyString(info.carNumber)) {
			tvCarNumber.setVisibility(View.VISIBLE);
			tvCarNumber.setText(info.carNumber);
		} else {
			tvCarNumber.setVisibility(View.GONE);
		}
		tvLineCard.setText(info.lineCard);
		// If startSiteInfo is null, the exception is caught before the end site is set, so both
		// names keep their layout text.
		try {
			tvStartSite.setText(info.startSiteInfo.siteName);
			tvEndSite.setText(info.endSiteInfo.siteName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean hasLineCard = !TextUtils.isEmpty(info.lineCard);
		tvLineCard.setVisibility(hasLineCard ? View.VISIBLE : View.INVISIBLE);
		tvLineCard.setText(info.lineCard);
		if (info.carStatus == 1 || info.carStatus == 2) {
			tvLineCard.setTextColor(0xFF3898DB);
			if (hasLineCard) {
				tvCarNumber.setBackgroundResource(R.drawable.shape_schedule_car_number_left_blue);
				tvLineCard.setBackgroundResource(R.drawable.shape_schedule_car_number_right_blue);
			} else {
				tvCarNumber.setBackgroundResource(R.drawable.shape_schedule_car_number_blue);
			}
		} else if (info.carStatus == 3) {
			tvLineCard.setTextColor(0xFFBBBBBB);
			if (hasLineCard) {
				tvCarNumber.setBackgroundResource(R.drawable.shape_schedule_car_number_left_gray);
				tvLineCard.setBackgroundResource(R.drawable.shape_schedule_car_number_right_gray);
			} else {
				tvCarNumber.setBackgroundResource(R.drawable.shape_schedule_car_number_gray);
			}
		}
	}

	/**
	 * Every tab and the submit button send their clicks to this activity's onClick, which tells
	 * them apart by view id.
	 */
	private void findView() {
		tvStartTime = (TextView) findViewById(R.id.tvStartTime);
		tvCarNumber = (TextView) findViewById(R.id.tvCarNumber);
		tvLineCard = (TextView) findViewById(R.id.tvLineCard);
		tvStartSite = (TextView) findViewById(R.id.tvStartSite);
		tvEndSite = (TextView) findViewById(R.id.tvEndSite);
		etFeedBack = (EditText) findViewById(R.id.etFeedBack);
		btSubmit = (Button) findViewById(R.id.btSubmit);
		tab1 = findViewById(R.id.tab1);
		tab2 = findViewById(R.id.tab2);
		tab3 = findViewById(R.id.tab3);
		tab4 = findViewById(R.id.tab4);
		btSubmit.setOnClickListener(this);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		tab4.setOnClickListener(this);
	}

	/**
	 * The order's date goes out as "yyyy-MM-dd" and its togLineId as a string; the reply arrives
	 * in onSuccess/onFailure with FEED_BACK_TOKEN.
	 */
	public void requestFeedBack(String content, String type) {
		httpManager.feedBack(this, content, "" + info.togLineId,
				TimeUtil.dateFormatToString(info.startDate, "yyyy-MM-dd"), type, "1", FEED_BACK_TOKEN);
	}

	@Override
	public void onRetryClick() {

	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		dismissDialog();
		switch (token) {
		case FEED_BACK_TOKEN:
			// After a successful send the form is reset. selectType is set to -1 here because
			// setCurrentSelectTabI(-1) only clears the tab highlights and has no case that changes
			// selectType.
			if (resultData.isSuccess()) {
				etFeedBack.setText("");
				selectType = -1;
				setCurrentSelectTabI(-1);
				DialogToastUtil.showDialogToast(this, R.drawable.icon_dialog_toast_correct, "反馈提交成功！", 3000L);
			} else {
				DialogToastUtil.showDialogToast(this, R.drawable.icon_dialog_toast_error, "反馈提交失败\n错误码："
						+ resultData.code, 3000L);
			}
			break;
		}
	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
		dismissDialog();
		DialogToastUtil.showDialogToast(this, R.drawable.icon_dialog_toast_error, "反馈提交失败\n网络错误\n错误码："
				+ responseCode, 3000L);
	}

	@Override
	public void onClick(View v) {
		// Submission checks run in order: empty text, then missing type, then length. The text is
		// trimmed first, so "  abcd " becomes "abcd" (4 characters) and is rejected as too short.
		switch (v.getId()) {
		case R.id.tab1:
			setCurrentSelectTabI(1);
			break;
		case R.id.tab2:
			setCurrentSelectTabI(2);
			break;
		case R.id.tab3:
			setCurrentSelectTabI(3);
			break;
		case R.id.tab4:
			setCurrentSelectTabI(4);
			break;
		case R.id.btSubmit:
			String content = etFeedBack.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				DialogToastUtil.showDialogToast(this, R.drawable.icon_dialog_toast_error, "请填写优化建议内容", 3000L);
				return;
			}
			if (selectType == -1) {
				DialogToastUtil.showDialogToast(this, R.drawable.icon_dialog_toast_error, "请先选择反馈类型", 3000L);
				return;
			}
			if (content.length() < 5) {
				DialogToastUtil.showDialogToast(this, R.drawable.icon_dialog_toast_error, "建议内容不少于5个字", 3000L);
				return;
			}
			// The input is cleared before the request goes out, so a failed send leaves the text
			// box empty.
			etFeedBack.setText("");
			showProgressDialog("请稍候");
			requestFeedBack(content, "" + selectType);
			break;
		}
	}

	/**
	 * Clears all four highlights and then selects one. tab1 to tab3 map to types 1 to 3, and tab4
	 * maps to type 0. An index outside 1 to 4 leaves every tab unselected and leaves selectType
	 * unchanged.
	 */
	private void setCurrentSelectTabI(int index) {
		tab1.setSelected(false);
		tab2.setSelected(false);
		tab3.setSelected(false);
		tab4.setSelected(false);
		switch (index) {
		case 1:
			tab1.setSelected(true);
			selectType = 1;
			break;
		case 2:
			tab2.setSelected(true);
			selectType = 2;
			break;
		case 3:
			tab3.setSelected(true);
			selectType = 3;
			break;
		case 4:
			tab4.setSelected(true);
			selectType = 0;
			break;
		}
	}

	/**
	 * Stores the order under "info", the key onCreate reads.
	 */
	public static void startThisActivity(Activity activity, MyOrderInfo info) {
		Intent intent = new Intent(activity, FeedBackActivity.class);
		intent.putExtra("info", info);
		activity.startActivity(intent);
	}
}
