/*
 * Formats a double with a fixed number of decimals, rounding half up.
 */
package com.bm.shoubu.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字格式化
 */
public class NumberFormat {

	/** 保留scale位小数（四舍五入），如 120.5 -> "120.50" */
	public static String decimalFormat(int scale, double value) {
		// valueOf goes through the double's decimal string, so 2.675 at scale 2 gives "2.68";
		// toPlainString avoids exponent form.
		return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}
}
