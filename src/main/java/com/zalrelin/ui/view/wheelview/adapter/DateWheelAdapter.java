/*
 * Labels wheel positions with calendar dates counting back from today, formatted year-month-day;
 * the constructors only pass their arguments on, and the label never uses the numeric range.
 */
package com.zalrelin.ui.view.wheelview.adapter;

import android.content.Context;

import com.galnero.common.utils.TimeUtil;

import java.util.Calendar;

public class DateWheelAdapter extends NumericWheelAdapter {


    public DateWheelAdapter(Context context)
    {
        super(context);
    }

    public DateWheelAdapter(Context context, int minValue, int maxValue)
    {
        super(context, minValue, maxValue);
    }

    public DateWheelAdapter(Context context, int minValue, int maxValue, String format)
    {
        super(context, minValue, maxValue, format);
    }

    /**
     * 根据位置 获取时间--
     *
     * @param index
     * @return
     */
    @Override
    public CharSequence getItemText(int index) {
        Calendar calendar = Calendar.getInstance();
        // Going back index days makes 0 today and 1 yesterday, and Calendar carries the change
        // across month and year ends.
        calendar.add(Calendar.DATE, -index);

        return TimeUtil.dateFormatToString(calendar.getTime(), "yyyy-MM-dd");
    }
}
