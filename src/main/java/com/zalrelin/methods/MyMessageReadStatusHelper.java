/*
 * Tracks which system messages were read by keeping their identifiers in one preference string
 * joined with "|", plus a separate preference holding the latest system message timestamp.
 * readSystemMessage appends a new identifier only when isReadThisSystemMessage reports it unread,
 * then posts ClearUnReadEvent on the default EventBus.
 */
package com.zalrelin.methods;

import android.text.TextUtils;

import com.zalrelin.Global;
import com.zalrelin.data.pref.UserPrefManager;
import com.zalrelin.event.ClearUnReadEvent;
import com.zalrelin.utils.StringUtil;

import de.greenrobot.event.EventBus;

/**
 * 消息辅助类
 * <p>
 */
public class MyMessageReadStatusHelper {

    /**
     * 读系统消息
     *
     * @param timestamp 系统消息标识
     */
    public static void readSystemMessage(String timestamp) {
        // Empty identifiers count as read, so nothing is stored or posted for them, and a known
        // identifier is not appended twice.
        if (!isReadThisSystemMessage(timestamp)) {
            String SystemMessage = UserPrefManager.getPrefString(Global.PREF_KEY_IS_READ_SYSTEM_MESSAGE, null);
            if (!TextUtils.isEmpty(SystemMessage)) {
                // E.g. stored "a|b" plus "c" becomes "a|b|c".
                UserPrefManager.setPrefString(Global.PREF_KEY_IS_READ_SYSTEM_MESSAGE, SystemMessage + "|" + timestamp);
            } else {
                UserPrefManager.setPrefString(Global.PREF_KEY_IS_READ_SYSTEM_MESSAGE, timestamp);
            }
            EventBus.getDefault().post(new ClearUnReadEvent());
        }
    }

    //判断是否读过  这个系统消息（空标识视为已读）
    public static boolean isReadThisSystemMessage(String timestamp) {
        boolean isRead = true;
        if (!TextUtils.isEmpty(timestamp)) {
            isRead = false;
            String focusGroupStr = UserPrefManager.getPrefString(Global.PREF_KEY_IS_READ_SYSTEM_MESSAGE, null);
            if (!StringUtil.isEmptyString(focusGroupStr)) {
                // Containment is checked on the whole joined text, not element by element.
                if (focusGroupStr.contains(timestamp)) {
                    isRead = true;
                }
            }
        }
        return isRead;
    }

    //存储最新系统消息时间戳
    public static void setLastSystemMessage(String timestamp) {
        UserPrefManager.setPrefString(Global.PREF_KEY_LAST_SYSTEM_MESSAGE, timestamp);
    }

    //获取最新系统消息时间戳
    public static String getLastSystemMessage() {
        return UserPrefManager.getPrefString(Global.PREF_KEY_LAST_SYSTEM_MESSAGE, "");
    }
}
