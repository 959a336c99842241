package com.zalrelin.event;

/**
 * 登录后的时候推送给未登录的界面
 */
public class LoginEvent {
}
