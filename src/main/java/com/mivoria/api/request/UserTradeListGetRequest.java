/*
 * Describes the paged call that lists a user's trades; pageNow and pageSize join the inherited
 * userId and sessionKey, and checkParam needs all four before the request is used.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.UserTradeListGetResponse;
import com.mivoria.enums.ErrorCode;

import org.apache.commons.lang.StringUtils;

public class UserTradeListGetRequest extends MivoriaRequest<UserTradeListGetResponse> {

	
	/**
	 * 当前页
	 */
	private Integer pageNow;
	/**
	 * 每页显示数量  
	 */
	private Integer pageSize;


	@Override
	public boolean checkParam(MivoriaResponse mivoriaResponse) {
		boolean flag = true;
		String errorMsg = null;
		String errorCode = null;
		
		// Checks run userId, pageNow, pageSize, sessionKey and stop at the first miss, so a null
		// pageNow with an empty sessionKey reports KEY_4. Page values are only null-checked, so 0
		// or negative numbers pass.
		if (this.userId == null) {
			errorCode = ErrorCode.KEY_3.toString();
			errorMsg = ErrorCode.KEY_3.getValue();
			flag = false;
		} else if (this.pageNow == null) {
			errorCode = ErrorCode.KEY_4.toString();
			errorMsg = ErrorCode.KEY_4.getValue();
			flag = false;
		} else if (this.pageSize == null) {
			errorCode = ErrorCode.KEY_5.toString();
			errorMsg = ErrorCode.KEY_5.getValue();
			flag = false;
		} else if (StringUtils.isEmpty(this.sessionKey)) {
			errorCode = ErrorCode.KEY_1.toString();
			errorMsg = ErrorCode.KEY_1.getValue();
			flag = false;
		} 
		
		// On success the response is not written to and true is returned.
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
	
	@Override
	public String readUrl() {
		return URL + "userTrade/getUserTradeListByUserId";
	}

	@Override
	public Class<UserTradeListGetResponse> responseClass() {
		return UserTradeListGetResponse.class;
	}



}
