/*
 * Validates a trade status change sent to "trade/updateTradeStatus", keyed by tid with a numeric
 * type and an optional payType. checkParam runs one else-if chain and stops at the first failure.
 * It copies that failure's code and message into the response before returning false.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.TradeStatusUpdateResponse;
import com.mivoria.contants.BaseConstant;
import com.mivoria.enums.ErrorCode;

import org.apache.commons.lang.StringUtils;

public class TradeStatusUpdateRequest extends MivoriaRequest<TradeStatusUpdateResponse> {

	private Long tid;
	private Integer type;
	/**
	 * Required only when type equals BaseConstant.NUMBER_FOUR; for any other type it may stay
	 * null.
	 */
	private Integer payType;

	@Override
	public String readUrl() {
		return URL + "trade/updateTradeStatus";
	}

	@Override
	public boolean checkParam(MivoriaResponse response) {
		boolean flag = true;
		String errorMsg = null;
		String errorCode = null;

		// tid is checked before the session fields, so a request missing both reports KEY_301.
		if (tid == null) {
			errorCode = ErrorCode.KEY_301.toString();
			errorMsg = ErrorCode.KEY_301.getValue();
			flag = false;
		} else if (StringUtils.isEmpty(sessionKey)) {
			errorCode = ErrorCode.KEY_1.toString();
			errorMsg = ErrorCode.KEY_1.getValue();
			flag = false;
		} else if (visitorId == null) {
			errorCode = ErrorCode.KEY_2.toString();
			errorMsg = ErrorCode.KEY_2.getValue();
			flag = false;
		} else if (userId == null) {
			errorCode = ErrorCode.KEY_3.toString();
			errorMsg = ErrorCode.KEY_3.getValue();
			flag = false;
		} else if (type == null) {
			errorCode = ErrorCode.KEY_305.toString();
			errorMsg = ErrorCode.KEY_305.getValue();
			flag = false;
		} else if (type.equals(BaseConstant.NUMBER_FOUR) && payType == null) {
			// Reached only once type is known to be non-null, so the equals call cannot throw
			// here; a matching type with no payType fails with KEY_303.
			errorCode = ErrorCode.KEY_303.toString();
			errorMsg = ErrorCode.KEY_303.getValue();	
			flag = false;
		} 

		// A passing request leaves the response unchanged.
		if (errorCode != null) {
			response.setErrorCode(errorCode);
			response.setMsg(errorMsg);
		}

		return flag;
	}		

	public Long getTid() {
		return tid;
	}

	public void setTid(Long tid) {
		this.tid = tid;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getPayType() {
		return payType;
	}

	public void setPayType(Integer payType) {
		this.payType = payType;
	}

	@Override
	public Class<TradeStatusUpdateResponse> responseClass() {
		return TradeStatusUpdateResponse.class;
	}

}
