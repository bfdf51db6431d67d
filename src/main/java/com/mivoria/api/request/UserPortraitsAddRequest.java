/*
 * Describes the call that uploads a user portrait as the string picBLOB; checkParam requires
 * userId, sessionKey and a non-empty picBLOB in that order, writing the first failure to the
 * response and returning false.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.UserPortraitsAddResponse;
import com.mivoria.enums.ErrorCode;

import org.apache.commons.lang.StringUtils;

public class UserPortraitsAddRequest extends MivoriaRequest<UserPortraitsAddResponse> {
	
	/**
	 * Sent as a String; only null or "" is rejected, so its content and size are not checked here.
	 */
	private String picBLOB;
	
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
		} else if (StringUtils.isEmpty(this.picBLOB)) {
			errorCode = ErrorCode.KEY_023.toString();
			errorMsg = ErrorCode.KEY_023.getValue();
			flag = false;
		}
		
		// Error code and message are set together, so this check never leaves one on the response
		// without the other.
		if (errorCode != null) {
			mivoriaResponse.setErrorCode(errorCode);
			mivoriaResponse.setMsg(errorMsg);
		}
		
		return flag;
	}

	
	

	public String getPicBLOB() {
		return picBLOB;
	}




	public void setPicBLOB(String picBLOB) {
		this.picBLOB = picBLOB;
	}




	@Override
	public String readUrl() {
		return URL + "user/addUserPortraits";
	}

	@Override
	public Class<UserPortraitsAddResponse> responseClass() {
		return UserPortraitsAddResponse.class;
	}

}
