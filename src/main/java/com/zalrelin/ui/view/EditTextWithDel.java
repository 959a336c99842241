package com.zalrelin.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 带删除按钮的输入框：有内容时右侧显示删除图标，点击图标清空内容。
 * It listens to its own touches; a caller that sets another OnTouchListener passes the touches
 * on to onTouch.
 */
public class EditTextWithDel extends EditText implements View.OnTouchListener {

	private Drawable imgDel;

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		imgDel = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		imgDel.setBounds(0, 0, imgDel.getIntrinsicWidth(), imgDel.getIntrinsicHeight());
		setOnTouchListener(this);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setDelIcon();
			}
		});
		setDelIcon();
	}

	private void setDelIcon() {
		Drawable[] ds = getCompoundDrawables();
		setCompoundDrawables(ds[0], ds[1], length() > 0 ? imgDel : null, ds[3]);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch released on the icon (the right padding area) clears the text.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - imgDel.getBounds().width()) {
			setText("");
		}
		return false;
	}
}
