/*
 * Does decimal arithmetic on doubles through BigDecimal. Each operand is built from
 * Double.toString, so its shortest decimal form is used instead of the exact binary value.
 */
package com.obreto.netops.app.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额运算工具类, 用BigDecimal避免double的精度误差
 */
public class MathHelper {

	/**
	 * 加法
	 */
	public static double add(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		// For example, 0.1 + 0.2 gives 0.3 here, where plain double addition gives
		// 0.30000000000000004.
		return b1.add(b2).doubleValue();
	}

	/**
	 * 减法
	 */
	public static double subtract(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}

	/**
	 * 乘法
	 */
	public static double multiply(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.multiply(b2).doubleValue();
	}

	/**
	 * 四舍五入保留两位小数
	 */
	public static double round2(double v) {
		// HALF_UP applies to the decimal string, so 2.675 rounds to 2.68, whereas rounding the
		// binary value would give 2.67.
		return new BigDecimal(Double.toString(v)).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}
}
