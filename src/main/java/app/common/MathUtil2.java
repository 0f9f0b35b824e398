/*
 * Numeric helpers: a check for integer text and rounding of a double through BigDecimal.
 */
package app.common;

import java.math.BigDecimal;

public abstract class MathUtil2 {

	/**
	 * 是否是数字
	 */
	public static boolean isNumeric(String str) {
		if (str != null && !str.equals("")) {
			// Digits may be absent, so a lone "-" also matches, while "1.5" fails.
			return str.matches("^-?\\d*$");
		} else {
			return false;
		}
	}

	public static double roundDouble(double value, int mprecision, int mtype) {
		BigDecimal big;
		double b;
		big = new BigDecimal(value);
		big = big.setScale(mprecision, mtype);
		b = big.doubleValue();
		return b;
	}
}
