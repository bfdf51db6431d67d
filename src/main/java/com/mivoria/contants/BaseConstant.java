/*
 * Shared boxed Integer constants, meant to be compared with equals against Integer fields.
 */
package com.mivoria.contants;

/**
 * 公共常量
 */
public class BaseConstant {

	public static final Integer NUMBER_ZERO = 0;
	public static final Integer NUMBER_ONE = 1;
	public static final Integer NUMBER_FOUR = 4;

}
