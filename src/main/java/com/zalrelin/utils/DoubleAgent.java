/*
 * Parses numbers from JSON strings, returning 0 for null, empty or unparsable input instead of
 * throwing.
 */
package com.zalrelin.utils;

import android.text.TextUtils;

/**
 * @ClassName: DoubleAgent
 * @Description: json中有些数字用String(" ")来传输，没有传时会出一长串异常，所以写此类避免
 */
public class DoubleAgent {
    public static double parseDouble(String dStr) {
        double d = 0;
        if (!TextUtils.isEmpty(dStr)) {
            try {
                // Double.parseDouble trims whitespace, so " 5" gives 5.0, while " " still fails
                // and yields 0.
                d = Double.parseDouble(dStr);
            } catch (Exception e) {
            }
        }
        return d;
    }

    public static int parseInt(String dStr) {
        int d = 0;
        if (!TextUtils.isEmpty(dStr)) {
            try {
                // Integer.parseInt does not trim, so " 5" and "1.5" both fail and yield 0.
                d = Integer.parseInt(dStr);
            } catch (Exception e) {
            }
        }
        return d;
    }
}
