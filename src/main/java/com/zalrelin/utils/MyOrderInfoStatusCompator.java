/*
 * Ranks trips by status and breaks ties by start time through the shared time helper.
 */
package com.zalrelin.utils;

import com.zalrelin.entity.MyOrderInfo;

import java.util.Comparator;

/**
 * 当日行程排序：已发车(2)在前，其次未发车(1)，已结束(3)在最后；同状态按发车时间先后
 */
public class MyOrderInfoStatusCompator implements Comparator<MyOrderInfo> {

	@Override
	public int compare(MyOrderInfo lhs, MyOrderInfo rhs) {
		int result = Integer.compare(rank(lhs.carStatus), rank(rhs.carStatus));
		// Ties fall back to ascending start time, where a missing date counts as 0 and comes
		// first.
		return result != 0 ? result : Long.compare(MyOrderInfoCompator.time(lhs), MyOrderInfoCompator.time(rhs));
	}

	/**
	 * Statuses 3, 2 and 1 map to ranks 2, 0 and 1. Any other status ranks 3 and sorts after ended
	 * trips.
	 */
	private static int rank(int carStatus) {
		switch (carStatus) {
		case 2:
			return 0;
		case 1:
			return 1;
		case 3:
			return 2;
		default:
			return 3;
		}
	}
}
