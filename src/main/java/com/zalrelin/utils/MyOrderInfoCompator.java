/*
 * Compares trips by start date, newest first.
 */
package com.zalrelin.utils;

import com.zalrelin.entity.MyOrderInfo;

import java.util.Comparator;

/**
 * 行程按发车时间倒序，最近的在前
 */
public class MyOrderInfoCompator implements Comparator<MyOrderInfo> {

	@Override
	public int compare(MyOrderInfo lhs, MyOrderInfo rhs) {
		return Long.compare(time(rhs), time(lhs));
	}

	static long time(MyOrderInfo info) {
		// A missing start date counts as 0, so such trips sort last.
		return info.startDate == null ? 0 : info.startDate.getTime();
	}
}
