/*
 * Lets the user edit one text value and returns it to the caller. The launcher passes a title and
 * the current content. The title labels the screen and also picks the maximum input length. The
 * confirm text in the title bar returns the trimmed input as extra "str" with RESULT_OK.
 */
package com.zalrelin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.view.EditTextWithDel;

public class EditDataActivity extends SecondaryActivity implements View.OnClickListener {

	private String titleName;
	private String content;
	private EditTextWithDel et;
	private TextView tvRightTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_data);
		titleName = getIntent().getStringExtra("titleName");
		content = getIntent().getStringExtra("content");
		// The confirm control is built in code and handed to setTitleView, so onClick identifies
		// it by reference rather than by view ID.
		tvRightTop = new TextView(this);
		tvRightTop.setText("确定");
		tvRightTop.setTextColor(0xffff9600);
		tvRightTop.setOnClickListener(this);
		setTitleView(titleName, tvRightTop);
		findView();
		initView();
		initData();
	}

	private void initData() {
		// Titles are compared exactly, so a label must match character for character; any other
		// title gets the 20-character default.
		if(titleName.equals("身份证号")){
			et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});//限制输入字符长度18位
		}else if(titleName.equals("从业资格证号")){
			et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});//限制输入字符长度20位
		}else if(titleName.equals("驾驶证档案编号")){
			et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});//限制输入字符长度12位
		}else{
			et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});//限制输入字符长度20位
		}
	}

	private void initView() {

	}

	private void findView() {
		et = (EditTextWithDel) findViewById(R.id.et);
		// Preloads the existing value so the user edits it rather than retyping it; this runs
		// before initData sets the length filters.
		et.setText(content);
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
		if (v == tvRightTop) {
			Intent data = new Intent();
			// Trimmed so leading and trailing spaces never reach the caller; an empty field
			// returns an empty string.
			data.putExtra("str", et.getText().toString().trim());
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * 以startActivityForResult方式启动这个Activity
	 */
	public static void startThisActivtyForResult(Activity activity,String titleName,String content, int requestCode) {
		// The caller reads the edited text from extra "str" in onActivityResult under requestCode.
		Intent intent = new Intent(activity, EditDataActivity.class);
		intent.putExtra("titleName", titleName);
		intent.putExtra("content", content);
		activity.startActivityForResult(intent, requestCode);
	}

}
