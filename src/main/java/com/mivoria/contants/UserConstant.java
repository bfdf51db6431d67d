/*
 * Exact lowercase strings for the third-party login types; comparisons against them are
 * case-sensitive.
 */
package com.mivoria.contants;

/**
 * 用户常量：第三方登录方式
 */
public class UserConstant {

	public static final String VALUE_WEIXIN = "weixin";
	public static final String VALUE_WEIBO = "weibo";
	public static final String VALUE_QQ = "qq";

}
