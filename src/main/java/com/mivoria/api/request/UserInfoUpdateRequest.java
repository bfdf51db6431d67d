/*
 * Describes the profile update call, where type selects whether passWord or userName is changed.
 * checkParam validates the login fields first, then type and the field it needs, recording any
 * error on the response and returning false.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.UserInfoUpdateResponse;
import com.mivoria.enums.ErrorCode;

import org.apache.commons.lang.StringUtils;

public class UserInfoUpdateRequest extends MivoriaRequest<UserInfoUpdateResponse> {

	/**
	 * 密码
	 */
	private String passWord;
	
	
	/**
	 * 类型: 1 密码 2 用户昵称
	 */
	private Integer type;
	
	/**
	 * 用户昵称
	 */
	private String userName;
	
	@Override
	public boolean checkParam(MivoriaResponse mivoriaResponse) {
		// flag and errorCode are set together in every branch, so a false result always matches an
		// error written to the response.
		boolean flag = true;
		String errorMsg = null;
        String errorCode = null;
        if (this.userId == null) {
            errorCode = ErrorCode.KEY_3.toString();
            errorMsg = ErrorCode.KEY_3.getValue();
            flag = false;
        } else if (StringUtils.isEmpty(this.sessionKey)) {
            errorCode = ErrorCode.KEY_1.toString();
            errorMsg = ErrorCode.KEY_1.getValue();
            flag = false;
        }

        // This check runs even when the login check failed and overwrites that error, so a missing
        // userId with a null type gives KEY_022. Type 1 needs passWord, type 2 needs userName, and
        // any other value passes with no field required.
        if (type == null) {
			errorCode = ErrorCode.KEY_022.toString();
			errorMsg = ErrorCode.KEY_022.getValue();
			flag = false;
		} else {
			// switch unboxes type; the null branch above keeps a null from reaching it, where
			// unboxing would throw NullPointerException.
			switch(this.type){
				case 1:
					if (StringUtils.isEmpty(this.passWord)) {
						errorCode = ErrorCode.KEY_012.toString();
						errorMsg = ErrorCode.KEY_012.getValue();
						flag = false;
					}
					break;
				case 2:
					if (StringUtils.isEmpty(this.userName)) {
						errorCode = ErrorCode.KEY_010.toString();
						errorMsg = ErrorCode.KEY_010.getValue();
						flag = false;
					}
					break;
			default:
				break;
			}
		}

        if (errorCode != null) {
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

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String readUrl() {
		return URL + "user/updateUserInfo";
	}

	@Override
	public Class<UserInfoUpdateResponse> responseClass() {
		return UserInfoUpdateResponse.class;
	}

}
