/*
 * Describes the call that deletes one trade identified by tid; checkParam demands userId, tid,
 * sessionKey and the inherited visitorId, the only request among these that checks visitorId, and
 * reports the first one missing.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.UserTradeDeleteResponse;
import com.mivoria.enums.ErrorCode;

import org.apache.commons.lang.StringUtils;

public class UserTradeDeleteRequest extends MivoriaRequest<UserTradeDeleteResponse> {

	private Long tid;
	
	@Override
	public boolean checkParam(MivoriaResponse mivoriaResponse) {
		boolean flag = true;
		String errorMsg = null;
		String errorCode = null;
		
		// Order sets the reported error: userId, tid, sessionKey, visitorId, so a request lacking
		// both tid and visitorId gets KEY_301. tid is only null-checked, so zero or negative ids
		// pass.
		if (this.userId == null) {
			errorCode = ErrorCode.KEY_3.toString();
			errorMsg = ErrorCode.KEY_3.getValue();
			flag = false;
		} else if (this.tid == null) {
			errorCode = ErrorCode.KEY_301.toString();
			errorMsg = ErrorCode.KEY_301.getValue();
			flag = false;
		} else if (StringUtils.isEmpty(this.sessionKey)) {
			errorCode = ErrorCode.KEY_1.toString();
			errorMsg = ErrorCode.KEY_1.getValue();
			flag = false;
		} else if (this.visitorId == null) {
			errorCode = ErrorCode.KEY_2.toString();
			errorMsg = ErrorCode.KEY_2.getValue();
			flag = false;
		}
		
		
		
		if (errorCode != null) {
			mivoriaResponse.setErrorCode(errorCode);
			mivoriaResponse.setMsg(errorMsg);
		}
		
		return flag;
	}
	
	@Override
	public String readUrl() {
		return URL + "userTrade/deleteUserTrade";
	}

	public Long getTid() {
		return tid;
	}

	public void setTid(Long tid) {
		this.tid = tid;
	}

	@Override
	public Class<UserTradeDeleteResponse> responseClass() {
		return UserTradeDeleteResponse.class;
	}

}
