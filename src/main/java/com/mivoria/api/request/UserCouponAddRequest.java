/*
 * Builds the coupon-redeem call: readUrl gives the endpoint under the inherited URL base,
 * responseClass names the type the reply is parsed into, and checkParam validates the fields
 * before the request is sent. On failure checkParam writes the error code and message into the
 * caller's response and returns false, so callers read its result before issuing the call.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.UserCouponsAddResponse;
import com.mivoria.contants.BaseConstant;
import com.mivoria.enums.ErrorCode;

import org.apache.commons.lang.StringUtils;

public class UserCouponAddRequest extends MivoriaRequest<UserCouponsAddResponse> {

	/**
	 * 兑换码
	 */
	private String exchangeCode;
	
	/**
	 * 邀请码
	 */
	private String inviteCode;
	
	/**
	 * 类型：0 邀请码兑换 1 兑换码兑换
	 */
	private Integer type;
	
	@Override
	public String readUrl() {
		return URL + "userCoupon/addCoupons";
	}

	@Override
	public Class<UserCouponsAddResponse> responseClass() {
		return UserCouponsAddResponse.class;
	}
	
	/**
	 * Checks run in two passes: login fields and type first, then the code that the type needs.
	 * The second pass can overwrite the first, so a null userId with type NUMBER_ZERO and no
	 * inviteCode reports KEY_024, not KEY_3.
	 */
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
		} else if (this.type == null) {
			errorCode = ErrorCode.KEY_029.toString();
			errorMsg = ErrorCode.KEY_029.getValue();
			flag = false;
		}
		
		// Type values other than NUMBER_ZERO and NUMBER_ONE pass with neither code required;
		// isEmpty rejects null and "" but lets blank text such as " " through.
		if (type != null) {
			if (BaseConstant.NUMBER_ZERO.equals(type) && StringUtils.isEmpty(this.inviteCode)) {
				errorCode = ErrorCode.KEY_024.toString();
				errorMsg = ErrorCode.KEY_024.getValue();
				flag = false;
			} else if (BaseConstant.NUMBER_ONE.equals(type) && StringUtils.isEmpty(this.exchangeCode)) {
				errorCode = ErrorCode.KEY_025.toString();
				errorMsg = ErrorCode.KEY_025.getValue();
				flag = false;
			}
		}
		
		if (errorCode != null) {
			mivoriaResponse.setErrorCode(errorCode);
			mivoriaResponse.setMsg(errorMsg);
		}
		return flag;
	}

	
	public String getExchangeCode() {
		return exchangeCode;
	}

	public void setExchangeCode(String exchangeCode) {
		this.exchangeCode = exchangeCode;
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	
	
}
