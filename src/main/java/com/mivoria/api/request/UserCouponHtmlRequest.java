/*
 * Holds the single page-type parameter for the invite-share lookup, checks it before sending, and
 * names the endpoint and the response class to parse into.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.UserCouponsHtmlResponse;
import com.mivoria.enums.ErrorCode;

import org.apache.commons.lang.StringUtils;

/**
 * 获取邀请好友分享信息（邀请页面地址、分享标题与描述）；未登录时也可调用，不校验用户
 */
public class UserCouponHtmlRequest extends MivoriaRequest<UserCouponsHtmlResponse> {

	private String type;// 页面类型

	@Override
	public boolean checkParam(MivoriaResponse response) {
		boolean flag = true;
		String errorMsg = null;
		String errorCode = null;
		// Null and "" fail here with KEY_014, but a string of spaces passes.
		if (StringUtils.isEmpty(this.type)) {
			errorCode = ErrorCode.KEY_014.toString();
			errorMsg = ErrorCode.KEY_014.getValue();
			flag = false;
		}

		if (errorCode != null) {
			response.setErrorCode(errorCode);
			response.setMsg(errorMsg);
		}
		return flag;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String readUrl() {
		// The path is appended straight after URL, relying on its trailing slash.
		return URL + "userCoupon/getCouponHtml";
	}

	@Override
	public Class<UserCouponsHtmlResponse> responseClass() {
		return UserCouponsHtmlResponse.class;
	}

}
