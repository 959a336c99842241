/*
 * Supplies a wheel with consecutive integers from minValue to maxValue, each shown as a centred
 * TextView. getItem builds on getEmptyItem, which reuses a cached TextView when one is given.
 * getItemText turns a position into its number by offset from minValue.
 */
package com.zalrelin.ui.view.wheelview.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数字滚轮适配器：显示minValue到maxValue的整数，可按format格式化
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	protected Context context;
	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(Context context) {
		// The default range is 0 to 9, giving ten items.
		this(context, 0, 9);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public CharSequence getItemText(int index) {
		int value = minValue + index;
		// With minValue 1 and format "%02d", index 8 gives 9, shown as "09"; without a format it
		// is "9".
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		TextView textView = (TextView) getEmptyItem(cachedView, parent);
		textView.setText(getItemText(index));
		return textView;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		// A cached view that is not a TextView is dropped and a new one is made. The text is
		// cleared so a reused view shows no old value.
		TextView textView = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(18);
		textView.setText(null);
		return textView;
	}

	@Override
	public int getItemsCount() {
		// Both ends count, so 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}

	/** 数值范围不变，无需通知观察者 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
