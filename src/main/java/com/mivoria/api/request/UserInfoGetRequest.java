/*
 * Describes the call that reads the signed-in user's profile; only the inherited userId and
 * sessionKey are needed, and checkParam reports the first missing one on the response and returns
 * false.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.UserInfoGetResponse;
import com.mivoria.enums.ErrorCode;

import org.apache.commons.lang.StringUtils;

public class UserInfoGetRequest extends MivoriaRequest<UserInfoGetResponse> {


	@Override
	public boolean checkParam(MivoriaResponse mivoriaResponse) {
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
		
		// A passing check leaves the response untouched, so any error fields it already holds stay
		// as they are.
		if (errorCode != null) {
			mivoriaResponse.setErrorCode(errorCode);
			mivoriaResponse.setMsg(errorMsg);
		}
		
		return flag;
	}
	
	@Override
	public String readUrl() {
		return URL + "user/getUserInfo";
	}

	@Override
	public Class<UserInfoGetResponse> responseClass() {
		return UserInfoGetResponse.class;
	}

}
