/*
 * Validates a paged listing of the user's addresses at "userAddress/getUserAddressListByUserId".
 * checkParam requires userId, pageNow, pageSize and a non-empty sessionKey, in that order. It
 * reports the first one missing through the response.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.UserAddressListGetResponse;
import com.mivoria.enums.ErrorCode;

import org.apache.commons.lang.StringUtils;

public class UserAddressListGetRequest extends MivoriaRequest<UserAddressListGetResponse> {

	/**
	 * 第几页
	 */
	private Integer pageNow;
	/**
	 * 每页显示的记录数
	 */
	private Integer pageSize;

	@Override
	public boolean checkParam(MivoriaResponse response) {
		boolean flag = true;
		String errorMsg = null;
		String errorCode = null;
		if (userId == null) {
			errorCode = ErrorCode.KEY_3.toString();
			errorMsg = ErrorCode.KEY_3.getValue();	
			flag = false;
		} else if (pageNow == null) {
			// Only presence is checked, so pageNow and pageSize may be zero or negative; for
			// example, pageNow = 0 with pageSize = -1 passes.
			errorCode = ErrorCode.KEY_4.toString();
			errorMsg = ErrorCode.KEY_4.getValue();
			flag = false;
		} else if (pageSize == null) {
			errorCode = ErrorCode.KEY_5.toString();
			errorMsg = ErrorCode.KEY_5.getValue();
			flag = false;
		} else if (StringUtils.isEmpty(sessionKey)) {
			errorCode = ErrorCode.KEY_1.toString();
			errorMsg = ErrorCode.KEY_1.getValue();
			flag = false;
		}

		// On success the response is left unchanged.
		if (errorCode != null) {
			response.setErrorCode(errorCode);
			response.setMsg(errorMsg);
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
		// Appends the list path to the inherited URL prefix.
		return URL + "userAddress/getUserAddressListByUserId";
	}

	@Override
	public Class<UserAddressListGetResponse> responseClass() {
		return UserAddressListGetResponse.class;
	}	

}
