package com.zalrelin.event;

/**
 * 清除未读消息数的消息
 */
public class ClearUnReadEvent {
}
