/*
 * A TextView for one day of a month grid that also holds two flags, today and in-current-month,
 * which callers read through the getters.
 */
package com.zalrelin.ui.view.calendar.month;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 月历中的一天，记录是否今天、是否本月，供CalendarCellDecorator装饰
 */
public class CalendarCellView extends TextView {

	private boolean isToday;
	private boolean isCurrentMonth;

	public CalendarCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isToday() {
		return isToday;
	}

	public boolean isCurrentMonth() {
		return isCurrentMonth;
	}
}
