/*
 * Describes the registration call, carrying a mobile number, its verification code and a password;
 * unlike the session-bound requests it needs no userId or sessionKey. checkParam must pass before
 * the request is sent, and on failure it fills the response with the error and returns false.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.UserInfoAddResponse;
import com.mivoria.enums.ErrorCode;

import org.apache.commons.lang.StringUtils;

public class UserInfoAddRequest extends MivoriaRequest<UserInfoAddResponse> {

	/**
	 * 手机号码
	 */
	private String mobile;
	
	/**
	 * 验证码
	 */
	private String mobileCode;
	
	/**
	 * 密码
	 */
	private String  passWord;
	
	@Override
	public boolean checkParam(MivoriaResponse mivoriaResponse) {
		
		boolean flag = true;
		String errorMsg = null;
        String errorCode = null;
        // Fields are checked in the order mobile, mobileCode, passWord, and only the first empty
        // one is reported, so no mobile and no password gives KEY_006. Only null or "" fails; the
        // content and format of the values are not checked here.
        if (StringUtils.isEmpty(this.mobile)) {
            errorCode = ErrorCode.KEY_006.toString();
            errorMsg = ErrorCode.KEY_006.getValue();
            flag = false;
        } else if (StringUtils.isEmpty(this.mobileCode)) {
            errorCode = ErrorCode.KEY_011.toString();
            errorMsg = ErrorCode.KEY_011.getValue();
            flag = false;
        } else if (StringUtils.isEmpty(this.passWord)) {
            errorCode = ErrorCode.KEY_012.toString();
            errorMsg = ErrorCode.KEY_012.getValue();
            flag = false;
        }
        
        if(errorCode != null){
            mivoriaResponse.setErrorCode(errorCode);
            mivoriaResponse.setMsg(errorMsg);
        }
        return flag;
	}

	
	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobileCode() {
		return mobileCode;
	}

	public void setMobileCode(String mobileCode) {
		this.mobileCode = mobileCode;
	}

	@Override
	public String readUrl() {
		return URL + "user/register";
	}

	@Override
	public Class<UserInfoAddResponse> responseClass() {
		return UserInfoAddResponse.class;
	}

}
