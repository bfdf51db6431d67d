/*
 * Describes a paged coupon-list call; pageNow and pageSize travel with the inherited userId and
 * sessionKey, and checkParam requires all four before readUrl and responseClass are used. A failed
 * check leaves its error on the supplied response.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.UserCouponListGetResponse;
import com.mivoria.enums.ErrorCode;

import org.apache.commons.lang.StringUtils;

public class UserCouponListGetRequest extends MivoriaRequest<UserCouponListGetResponse> {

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
		
		// Order decides which error is reported: userId, then pageNow, then pageSize, then
		// sessionKey, so a request missing both pageSize and sessionKey gets KEY_5. The page
		// fields are only null-checked, so zero or negative values pass.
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
		
		if (errorCode != null) {
			mivoriaResponse.setErrorCode(errorCode);
			mivoriaResponse.setMsg(errorMsg);
		}
		
		return flag;
	}
	
	@Override
	public String readUrl() {
		return URL + "userCoupon/getUserCouponList";
	}

	@Override
	public Class<UserCouponListGetResponse> responseClass() {
		return UserCouponListGetResponse.class;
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
