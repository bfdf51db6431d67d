/*
 * Formats and parses dates with fixed patterns in the default time zone and locale. Each call
 * builds its own SimpleDateFormat, since instances of that class are not thread-safe, so these
 * methods can be used from any thread.
 */
package com.obreto.netops.app.common;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateHelper {

	/**
	 * 获取当前时间
	 */
	public static Date getNow() {
		return new Date();
	}

	/**
	 * 将长时间格式字符串(yyyy-MM-dd HH:mm:ss)转换为时间, 月日时分可为一位数字; 无法解析时返回null
	 */
	public static Date strToDateLong(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Parsing with a ParsePosition returns null instead of throwing on bad input, and any text
		// after a valid date is ignored.
		return formatter.parse(strDate, new ParsePosition(0));
	}

	/**
	 * 将时间转换为长时间格式字符串 yyyy-MM-dd HH:mm:ss
	 */
	public static String dateToStrLong(Date dateDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// A null date throws from format, so callers must pass a real date.
		return formatter.format(dateDate);
	}

	/**
	 * 将时间转换为短格式字符串 yyyy-MM-dd
	 */
	public static String dateToStrLong2(Date dateDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(dateDate);
	}

	/**
	 * 获取当前时间字符串 yyyy-MM-dd HH:mm:ss.SSS (日志用)
	 */
	public static String getStringDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		// Millisecond precision lets log lines written within the same second be ordered.
		return formatter.format(new Date());
	}
}
