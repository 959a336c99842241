/*
 * Money helpers built on BigDecimal, so amounts avoid binary rounding.
 */
package com.galnero.common.utils;

import java.math.BigDecimal;

/**
 * 金额计算
 */
public class MathUtil {

	/**
	 * 分转元，去掉末尾的0：1250 -> "12.5"，1200 -> "12"，1205 -> "12.05"
	 */
	public static String fenToYuanString(int fen) {
		return BigDecimal.valueOf(fen, 2).stripTrailingZeros().toPlainString();
	}

	/**
	 * 除法，保留两位小数（四舍五入）
	 */
	public static double div(double v1, int v2) {
		// Double.toString keeps the decimal as written, so 2.675 divided by 1 gives 2.68. A zero
		// divisor throws ArithmeticException.
		return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(v2), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
