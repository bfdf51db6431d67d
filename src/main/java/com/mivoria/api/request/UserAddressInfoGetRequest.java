/*
 * Validates a single-address lookup sent to "userAddress/getUserAddressByAddressId". After
 * requiring sessionKey, checkParam picks one of two modes. If isDefaultAddress is set, it needs
 * userId and a value of at most 1; otherwise it needs addressId.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.UserAddressInfoGetResponse;
import com.mivoria.enums.ErrorCode;

import org.apache.commons.lang.StringUtils;

public class UserAddressInfoGetRequest extends MivoriaRequest<UserAddressInfoGetResponse> {

	/**
	 * 是否设置为默认地址 1:是
	 */
	private Integer isDefaultAddress;
	/**
	 * 地址编号
	 */
	private Long addressId;

	@Override
	public boolean checkParam(MivoriaResponse response) {
		boolean flag = true;
		String errorMsg = null;
		String errorCode = null;
		if (StringUtils.isEmpty(sessionKey)) {
			errorCode = ErrorCode.KEY_1.toString();
			errorMsg = ErrorCode.KEY_1.getValue();
			flag = false;
		} else if (this.isDefaultAddress != null) {
			// In this branch addressId is never checked, so isDefaultAddress = 1 with no addressId
			// passes when userId is present, while isDefaultAddress = 2 fails with KEY_208.
			if (userId == null) {
				errorCode = ErrorCode.KEY_3.toString();
				errorMsg = ErrorCode.KEY_3.getValue();	
				flag = false;
			}
			else if(this.isDefaultAddress > 1) {
				errorCode = ErrorCode.KEY_208.toString();
				errorMsg = ErrorCode.KEY_208.getValue();
				flag = false;
			}
		} else if (this.addressId == null) {
			// Reached only when isDefaultAddress is null, so userId is not required for a lookup
			// by addressId.
			errorCode = ErrorCode.KEY_201.toString();
			errorMsg = ErrorCode.KEY_201.getValue();
			flag = false;
		}
		if (errorCode != null) {
			response.setErrorCode(errorCode);
			response.setMsg(errorMsg);
		}
		return flag;
	}

	@Override
	public String readUrl() {
		return URL + "userAddress/getUserAddressByAddressId";
	}

	@Override
	public Class<UserAddressInfoGetResponse> responseClass() {
		return UserAddressInfoGetResponse.class;
	}

	public Long getAddressId() {
		return addressId;
	}

	public void setAddressId(Long addressId) {
		this.addressId = addressId;
	}

	public Integer getIsDefaultAddress() {
		return isDefaultAddress;
	}

	public void setIsDefaultAddress(Integer isDefaultAddress) {
		this.isDefaultAddress = isDefaultAddress;
	}
	
	

}
