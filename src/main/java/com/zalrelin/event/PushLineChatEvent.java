/*
 * Pairs a push flag with the id of the line it concerns; the constructor assigns both fields,
 * which stay public and mutable.
 */
package com.zalrelin.event;

/**
 * 推送消息给聊天页面
 */
public class PushLineChatEvent {

    public boolean isPush;
    public long pushLineId;

    public PushLineChatEvent(boolean isPush, long pushLineId) {
        this.isPush = isPush;
        this.pushLineId = pushLineId;
    }
}
