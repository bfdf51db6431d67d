/*
 * Small string checks: emptiness, mobile-number format, and today's date as a number.
 */
package com.obreto.netops.app.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringHelper {

	/** 手机号码: 1开头的11位数字, 第二位为3-9 */
	private final static Pattern phoneNum = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 判断字符串是否为空(null或"")
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.length() == 0;
	}

	/**
	 * 判断是否为合法的手机号码
	 */
	public static boolean isPhoneNum(String input) {
		if (input == null)
			return false;
		// Surrounding whitespace is trimmed first; inner spaces or a country-code prefix still
		// fail the match.
		return phoneNum.matcher(input.trim()).matches();
	}

	/**
	 * 获取今天的日期数字, 格式yyyyMMdd, 如20150301
	 */
	public static long getToday() {
		// Uses the device's default time zone to decide which day "today" is.
		return Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date()));
	}
}
