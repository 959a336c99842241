/*
 * Holds public static, non-final values: a debug flag, a version name and code, a message, an id
 * and a platform.
 */
package com.zalrelin.tinker;

/**
 * 版本信息相关
 */

public class BuildInfo {
    public static boolean DEBUG = false; //是否开启调试模式
    public static String VERSION_NAME = "2.4.1";
    public static int VERSION_CODE = 170904;
    public static String MESSAGE = "I am the base apk";
    public static String TINKER_ID = "f805bd9";
    public static String PLATFORM = "all";
}
