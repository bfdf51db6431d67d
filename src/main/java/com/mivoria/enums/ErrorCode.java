/*
 * Each constant pairs an error name with a Chinese message. The request checks use the constant's
 * name, through the default toString, as the error code and getValue as the message. Renaming a
 * constant therefore changes the code string clients receive.
 */
package com.mivoria.enums;

/**
 * 参数校验错误码；名称与客户端ErrorInfo一致（客户端按名称映射）
 */
public enum ErrorCode {

	//公共参数
	KEY_1("参数sessionKey为空"), KEY_2("参数visitorId为空"), KEY_3("参数userId为空"), KEY_4("参数pageNow为空"), KEY_5("参数pageSize为空"),
	/**
	 * The lowercase name is itself the code string, so it must stay exactly as written.
	 */
	key_11("参数platformAuthType为空"),

	//用户
	KEY_006("参数mobile为空"), KEY_007("参数loginType为空"), KEY_008("参数loginType无效"), KEY_009("参数openId为空"), KEY_010("参数userName为空"),
	/**
	 * Several constants carry the same message, such as KEY_014, KEY_022 and KEY_029; only the
	 * name tells them apart.
	 */
	KEY_011("参数mobileCode为空"), KEY_012("参数passWord为空"), KEY_014("参数type为空"), KEY_015("参数codeType为空"), KEY_022("参数type为空"),
	KEY_023("参数picBLOB为空"), KEY_024("参数inviteCode为空"), KEY_025("参数exchangeCode为空"), KEY_029("参数type为空"),
	KEY_104("参数longitude为空"), KEY_105("参数latitude为空"), KEY_113("参数repastType为空"),

	//收货地址
	KEY_201("参数addressId为空"), KEY_202("参数name为空"), KEY_203("参数mobile为空"), KEY_204("参数state为空"), KEY_205("参数city为空"),
	KEY_206("参数district为空"), KEY_207("参数isDefaultAddress无效"), KEY_208("参数isDefaultAddress无效"),

	//订单
	KEY_301("参数tid为空"), KEY_302("参数payment为空"), KEY_303("参数payType为空"), KEY_304("参数orders为空"), KEY_305("参数type为空"),
	KEY_306("参数deliveryPeriods为空"), KEY_310("参数result为空"), KEY_313("参数repastType为空"), KEY_314("参数receiveName为空"),
	KEY_315("参数recevieMobile为空");

	private final String value;

	private ErrorCode(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
