/*
 * Describes the paged invite-list call; pageNow and pageSize are carried with the request, while
 * checkParam validates only the inherited userId and sessionKey, reporting the first missing one
 * on the response.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.UserInviteListResponse;
import com.mivoria.enums.ErrorCode;

import org.apache.commons.lang.StringUtils;

public class UserInviteListGetRequest extends MivoriaRequest<UserInviteListResponse> {
	
	
	/**
	 * checkParam lets pageNow and pageSize be null, and nothing in this class gives them a
	 * default.
	 */
	private Integer pageNow;
	
	private Integer pageSize;

	@Override
	public String readUrl() {
		return URL + "user/getInviteList";
	}

	@Override
	public Class<UserInviteListResponse> responseClass() {
		return UserInviteListResponse.class;
	}
	
	@Override
	public boolean checkParam(MivoriaResponse mivoriaResponse) {
		boolean flag = true;
		String errorMsg = null;
		String errorCode = null;
		
		// A request lacking both userId and sessionKey reports KEY_3 only.
		if (this.userId == null) {
			errorCode = ErrorCode.KEY_3.toString();
			errorMsg = ErrorCode.KEY_3.getValue();
			flag = false;
		} else if (StringUtils.isEmpty(this.sessionKey)) {
			errorCode = ErrorCode.KEY_1.toString();
			errorMsg = ErrorCode.KEY_1.getValue();
			flag = false;
		} 
		
		if (errorCode != null) {
			mivoriaResponse.setErrorCode(errorCode);
			mivoriaResponse.setMsg(errorMsg);
		}
		
		return flag;
	}

	public Integer getPageNow() {
		return pageNow;
	}

	public void setPageNow(Integer pageNow) {
		this.pageNow = pageNow;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}
	

}
