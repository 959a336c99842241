package com.zalrelin.event;

/**
 * 通用数据更新消息
 */
public class CommonDataEvent {
}
