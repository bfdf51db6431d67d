/*
 * Validates deletion of one saved address through "userAddress/delUserAddress". checkParam needs
 * only userAddressId and a non-empty sessionKey; unlike the add and edit requests, it does not
 * check userId.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.UserAddressDelResponse;
import com.mivoria.enums.ErrorCode;

import org.apache.commons.lang.StringUtils;

public class UserAddressDelRequest extends MivoriaRequest<UserAddressDelResponse> {

	private Long userAddressId;
	
	@Override
	public boolean checkParam(MivoriaResponse response) {
		boolean flag = true;
		String errorMsg = null;
		String errorCode = null;
		// The address id is checked first, so a request missing both reports KEY_201 rather than
		// KEY_1.
		if (this.userAddressId == null) {
			errorCode = ErrorCode.KEY_201.toString();
			errorMsg = ErrorCode.KEY_201.getValue();
			flag = false;
		} else if (StringUtils.isEmpty(sessionKey)) {
			errorCode = ErrorCode.KEY_1.toString();
			errorMsg = ErrorCode.KEY_1.getValue();
			flag = false;
		}
		// Error details reach the response only when a check fails.
		if (errorCode != null) {
			response.setErrorCode(errorCode);
			response.setMsg(errorMsg);
		}
		return flag;
	}

	@Override
	public String readUrl() {
		return URL + "userAddress/delUserAddress";
	}

	public Long getUserAddressId() {
		return userAddressId;
	}

	public void setUserAddressId(Long userAddressId) {
		this.userAddressId = userAddressId;
	}

	@Override
	public Class<UserAddressDelResponse> responseClass() {
		return UserAddressDelResponse.class;
	}	

}
