package com.zalrelin.utils;

/**
 * 同com.galnero.common.utils.LogUtil
 */
public class LogUtil extends com.galnero.common.utils.LogUtil {
}
