/*
 * Static helpers for notices. isInShowTime is true only when both bounds are set and server time
 * lies strictly between them. Closed ids are kept in a static in-memory HashSet, so a closed
 * notice stays closed only while the process lives.
 */
package com.zalrelin.methods;

import com.galnero.common.utils.TimeUtil;
import com.zalrelin.entity.NoticeMsgInfo;

import java.util.Date;
import java.util.HashSet;

public class NoticeMsgManager {

    private static HashSet<Long> noticeClosedHashSet = new HashSet<Long>();

    public static boolean isInShowTime(NoticeMsgInfo noticeMsgInfo) {
        Date currentTime = new Date(TimeUtil.getServerTime());
        // Any null bound returns false, and a time exactly at start or end falls outside the
        // range.
        if (noticeMsgInfo.startTime != null
                && noticeMsgInfo.endTime != null
                && noticeMsgInfo.startTime.before(currentTime)
                && noticeMsgInfo.endTime.after(currentTime)) {
            return true;
        }
        return false;
    }

    public static void setClose(long id) {
        noticeClosedHashSet.add(id);
    }

    public static boolean isClosed(long id) {
        return noticeClosedHashSet.contains(id);
    }

}
