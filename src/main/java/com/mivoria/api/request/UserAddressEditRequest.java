/*
 * Validates an update to an existing address before it is sent to "userAddress/editUserAddress".
 * checkParam requires userId and sessionKey, then name, mobile, state, city and district, then
 * userAddressId. It also bounds isDefaultAddress and stops at the first failure. That failure's
 * error code and message are copied into the response and false is returned. address is carried
 * but never checked.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.UserAddressEditResponse;
import com.mivoria.enums.ErrorCode;

import org.apache.commons.lang.StringUtils;

public class UserAddressEditRequest extends MivoriaRequest<UserAddressEditResponse> {

	/**
	 * 地址编号
	 */
	private Long userAddressId;
	/**
	 * 用户姓名
	 */
	private String name;
	/**
	 * 用户手机号
	 */
	private String mobile;
	/**
	 * 省
	 */
	private String state;
	/**
	 * 城市
	 */
	private String city;
	/**
	 * 区/县
	 */
	private String district;
	/**
	 * 详细地址
	 */
	private String address;
	/**
	 * 是否设置为默认地址 1:是
	 */
	private Integer isDefaultAddress;

	@Override
	public boolean checkParam(MivoriaResponse response) {
		boolean flag = true;
		String errorMsg = null;
		String errorCode = null;
		if (userId == null) {
			errorCode = ErrorCode.KEY_3.toString();
			errorMsg = ErrorCode.KEY_3.getValue();	
			flag = false;
		} else if (StringUtils.isEmpty(sessionKey)) {
			errorCode = ErrorCode.KEY_1.toString();
			errorMsg = ErrorCode.KEY_1.getValue();
			flag = false;
		} else if (StringUtils.isEmpty(this.name)) {
			// isEmpty counts null and "" as missing, so whitespace-only values still pass these
			// checks.
			errorCode = ErrorCode.KEY_202.toString();
			errorMsg = ErrorCode.KEY_202.getValue();
			flag = false;
		} else if (StringUtils.isEmpty(this.mobile)) {
			errorCode = ErrorCode.KEY_203.toString();
			errorMsg = ErrorCode.KEY_203.getValue();
			flag = false;
		} else if (StringUtils.isEmpty(this.state)) {
			errorCode = ErrorCode.KEY_204.toString();
			errorMsg = ErrorCode.KEY_204.getValue();
			flag = false;
		} else if (StringUtils.isEmpty(this.city)) {
			errorCode = ErrorCode.KEY_205.toString();
			errorMsg = ErrorCode.KEY_205.getValue();
			flag = false;
		}  else if (StringUtils.isEmpty(this.district)) {
			errorCode = ErrorCode.KEY_206.toString();
			errorMsg = ErrorCode.KEY_206.getValue();
			flag = false;
		} else if (this.userAddressId == null) {
			// The id of the address to change is checked only after all contact and region fields
			// pass, so a request missing both district and userAddressId reports KEY_206.
			errorCode = ErrorCode.KEY_207.toString();
			errorMsg = ErrorCode.KEY_207.getValue();
			flag = false;
		} else if(this.isDefaultAddress != null && this.isDefaultAddress > 1) {
			// Shares KEY_207 with the missing-id check above; null, 0, 1 or negative values pass,
			// while 2 or more fail.
			errorCode = ErrorCode.KEY_207.toString();
			errorMsg = ErrorCode.KEY_207.getValue();
			flag = false;
		}
		// A successful check leaves the response as it was.
		if (errorCode != null) {
			response.setErrorCode(errorCode);
			response.setMsg(errorMsg);
		}
		return flag;
	}

	@Override
	public String readUrl() {
		return URL + "userAddress/editUserAddress";
	}

	public Long getUserAddressId() {
		return userAddressId;
	}

	public void setUserAddressId(Long userAddressId) {
		this.userAddressId = userAddressId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Integer getIsDefaultAddress() {
		return isDefaultAddress;
	}

	public void setIsDefaultAddress(Integer isDefaultAddress) {
		this.isDefaultAddress = isDefaultAddress;
	}

	/**
	 * Returns the class bound to the generic parameter of the class declaration, so both must name
	 * the same response type.
	 */
	@Override
	public Class<UserAddressEditResponse> responseClass() {
		return UserAddressEditResponse.class;
	}
	

}
