/*
 * Carries a mobile number and password for the login endpoint and validates both before the call,
 * so a failed check fills the given response with an error instead of reaching the server.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.LoginByMobileResponse;
import com.mivoria.enums.ErrorCode;

import org.apache.commons.lang.StringUtils;

/**
 * 手机号+密码登录
 */
public class LoginByMobileRequest extends MivoriaRequest<LoginByMobileResponse> {

	private String mobile;// 手机号
	private String passWord;// 密码

	/**
	 * Checks mobile, then password, reporting only the first empty one.
	 */
	@Override
	public boolean checkParam(MivoriaResponse response) {
		boolean flag = true;
		String errorMsg = null;
		String errorCode = null;
		// StringUtils.isEmpty treats only null and "" as empty, so a value made of spaces passes
		// this check.
		if (StringUtils.isEmpty(this.mobile)) {
			// The enum's default toString gives the constant name, so the error code written is
			// the text KEY_006 and the message is its Chinese text.
			errorCode = ErrorCode.KEY_006.toString();
			errorMsg = ErrorCode.KEY_006.getValue();
			flag = false;
		} else if (StringUtils.isEmpty(this.passWord)) {
			errorCode = ErrorCode.KEY_012.toString();
			errorMsg = ErrorCode.KEY_012.getValue();
			flag = false;
		}

		// The response is written only on failure; a valid request leaves the response's fields as
		// they were.
		if (errorCode != null) {
			response.setErrorCode(errorCode);
			response.setMsg(errorMsg);
		}
		return flag;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	@Override
	public String readUrl() {
		// URL already ends with "/", so the path is appended without adding a separator.
		return URL + "user/loginByMobile";
	}

	@Override
	public Class<LoginByMobileResponse> responseClass() {
		return LoginByMobileResponse.class;
	}

}
