/*
 * Chooses, from the cached order list for the current driver and day, the order whose GPS should
 * be reported. getCacheCurrentLineKey builds the cache key from a fixed prefix, the server-time
 * date and the driver id, so each driver and day read a separate entry. getNeedReportGPSLine
 * parses that entry and keeps, among orders inside their report window, the one starting closest
 * to server time. getFirstGPSLine returns the first parsed order without any time check.
 */
package com.zalrelin.methods;

import com.galnero.common.utils.TimeUtil;
import com.zalrelin.GApp;
import com.zalrelin.entity.MyOrderInfo;
import com.zalrelin.network.parser.MyOrderListParser;
import com.zalrelin.utils.CacheFileUtil;
import com.zalrelin.utils.StringUtil;

import java.util.Date;

/**
 * 行程相关的工具类
 */

public class LineHelper {

    /**
     * 是否需要提交GPS状态的行程
     *
     * @param info
     * @return
     */
    public static boolean isNeedReportGPSLine(MyOrderInfo info) {
        // The window is strict on both ends and needs a start date of today; takeTime counts
        // minutes. Example: start 08:00 with takeTime 45 gives a window from 07:45 to 09:00, so
        // exactly 07:45 returns false.
        if (info != null) {
            if (TimeUtil.isToday(info.startDate)) {
                //行程耗时(毫秒)
                long lineRunDuration = (long) (info.takeTime * 60 * 1000);

                //行程开始前15分钟到到行程结束后15分钟
                long minTime = info.startDate.getTime() - 15 * 60 * 1000;
                long maxTime = info.startDate.getTime() + lineRunDuration + 15 * 60 * 1000;
                Date currentDate = new Date(TimeUtil.getServerTime());

                if (currentDate.getTime() > minTime && currentDate.getTime() < maxTime) {
                    return true;
                }
            }

        }
        return false;
    }

    public static MyOrderInfo getNeedReportGPSLine() {
        String result = null;
        // The cache read is synchronous, and an empty result returns null before any parsing.
        result = CacheFileUtil.getCacheSync(getCacheCurrentLineKey("" + GApp.instance().getDriverInfo().driverId));
        if (StringUtil.isEmptyString(result)) {
            return null;
        }
        MyOrderListParser dayParser = new MyOrderListParser();
        dayParser.parser(result);
        MyOrderInfo nearestOrderInfo = null;
        // A null or empty parsed list returns null, as does a list where no order falls in its
        // window.
        if (dayParser.orderList != null && dayParser.orderList.size() > 0) {

            for (MyOrderInfo mLineInfo : dayParser.orderList) {
                if (isNeedReportGPSLine(mLineInfo)) {
                    if (nearestOrderInfo == null) {
                        nearestOrderInfo = mLineInfo;
                    } else {
                        long time = TimeUtil.getServerTime();
                        long interval1 = Math.abs(nearestOrderInfo.startDate.getTime() - time);
                        long interval2 = Math.abs(mLineInfo.startDate.getTime() - time);

                        // The comparison is strict, so on equal distance the order met first in
                        // the list is kept; orders before and after server time are weighed only
                        // by absolute distance.
                        if (interval1 > interval2) {
                            nearestOrderInfo = mLineInfo;
                        }
                    }
                }
            }

            return nearestOrderInfo;
        }
        return null;

    }

    public static MyOrderInfo getFirstGPSLine() {
        String result = null;
        result = CacheFileUtil.getCacheSync(getCacheCurrentLineKey("" +
                GApp.instance().getDriverInfo().driverId));
        if (StringUtil.isEmptyString(result)) {
            return null;
        }
        MyOrderListParser dayParser = new MyOrderListParser();
        dayParser.parser(result);

        // Returns the first element of the parsed list in its given order, whatever its times.
        if (dayParser.orderList != null && dayParser.orderList.size() > 0) {
            return dayParser.orderList.get(0);
        }
        return null;

    }

    public static String getCacheCurrentLineKey(String driverId) {
        // Key layout: the fixed prefix, then the server-time date as yyyy-MM-dd, then the driver
        // id, with no separators; when the server date changes, a different entry is read.
        return "pref.key.cache.current.line.0529" + TimeUtil.dateFormatToString(new Date(TimeUtil.getServerTime()), "yyyy-MM-dd") + driverId;
    }
}
