package com.zalrelin.data.pref;

/**
 * 与com.galnero.common.data.PrefManager共用同一份存储
 */
public class PrefManager extends com.galnero.common.data.PrefManager {
}
