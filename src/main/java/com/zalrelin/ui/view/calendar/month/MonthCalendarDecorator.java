/*
 * Styles each month-calendar cell. The day number is drawn at half relative size, and text colors
 * are chosen by today, current month or past day. Backgrounds are set, and an underline marks days
 * that appear in the MonthDay list. Dates are compared as yyyy-MM-dd strings, so the time of day
 * is ignored. The list and the listener are set separately and take effect on the next decorate
 * call.
 */
package com.zalrelin.ui.view.calendar.month;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.zalrelin.GApp;
import com.zalrelin.R;
import com.zalrelin.entity.MonthTicketInfo.MonthDay;
import com.zalrelin.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MonthCalendarDecorator implements CalendarCellDecorator {

	private String dateStr;
	private List<MonthDay> list;
	private SimpleDateFormat sdf;
	private OnShowDateListener onshowDateListener;
	private Date currentDate;
	private String currentDateStr;

	public interface OnShowDateListener {
		public void showDate(Date date);
	}

	public void setMonthDayList(List<MonthDay> list) {
		this.list = list;
	}
	public void setOnShowDateListener(OnShowDateListener onshowDateListener) {
		this.onshowDateListener = onshowDateListener;
	}

	@Override
	public void decorate(final CalendarCellView cellView, final Date date) {

		// The day of the month, so the 7th gives the text "7".
		String dayString = Integer.toString(date.getDate());
		SpannableString ss = new SpannableString(dayString);
		ss.setSpan(new RelativeSizeSpan(0.5f), 0, dayString.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		/* 设置文字 */
		cellView.setTextSize(Utils.pxToDip(GApp.instance()
				.getApplicationContext(), 100));
		cellView.setText(ss);

		// Both the cell date and now are formatted the same way, so today's cell matches even when
		// the clock times differ.
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		dateStr = sdf.format(date);
		currentDate = new Date();
		currentDateStr = sdf.format(currentDate);

		Resources res = GApp.instance().getApplicationContext().getResources();

		// 下划线标记
		Drawable lineDrawable = res.getDrawable(R.drawable.shape_line_orange);
		ColorStateList csl = res
				.getColorStateList(R.color.calendar_month_notoday_text_color);
		ColorStateList currentDayCsl = res
				.getColorStateList(R.color.calendar_month_today_text_color);
		ColorStateList disabledCsl = res
				.getColorStateList(R.color.calendar_month_gray_day_text_color);
		// The underline is 100 by 2 pixels; the bounds are needed because setCompoundDrawables
		// does not size the drawable.
		lineDrawable.setBounds(0, 0, 100, 2);
		
		if (cellView.isToday()) {
			cellView.setBackgroundColor(Color.parseColor("#ffffff"));
			cellView.setTextColor(currentDayCsl);
			// A today cell outside the shown month gets white text on white, as other-month cells
			// do below.
			if (!cellView.isCurrentMonth()) {
				cellView.setBackgroundColor(Color.parseColor("#ffffff"));
				cellView.setTextColor(Color.parseColor("#ffffff"));
			}
		} else if (cellView.isCurrentMonth()) {
			cellView.setBackgroundResource(R.drawable.month_calendar_bg);
			cellView.setTextColor(csl);
			// A current-month day whose time is earlier than now gets the gray disabled color.
			if ((currentDate.getTime() - date.getTime()) > 0)
				cellView.setTextColor(disabledCsl);
		} else {
			cellView.setBackgroundColor(Color.parseColor("#ffffff"));
			cellView.setTextColor(Color.parseColor("#ffffff"));
		}
		// This replaces every background set in the branches above, so only their text colors
		// remain; today then gets its own background below.
		cellView.setBackgroundResource(R.drawable.calendar_month_text_bg);
		// Clears any earlier underline, so only a list match below adds one.
		cellView.setCompoundDrawables(null, null, null, null);

		if (dateStr.equals(currentDateStr)) {
			cellView.setBackgroundResource(R.drawable.month_calendar_today_bg);
		}

		// Called for every decorated cell, including those outside the current month, before the
		// list check.
		if (onshowDateListener != null) {
			onshowDateListener.showDate(date);
		}

		// No underline when the list is missing or empty, or when the cell is outside the current
		// month.
		if (list == null || list.size() <= 0 || !cellView.isCurrentMonth())
			return;

		// Every entry whose date string equals the cell's sets the same underline, so duplicate
		// entries change nothing.
		for (int i = 0; i < list.size(); i++) {
			MonthDay monthDay = list.get(i);
			if (monthDay.date.equals(dateStr)) {
				cellView.setCompoundDrawables(null, null, null,
						lineDrawable);
			}
		}
	}
}
