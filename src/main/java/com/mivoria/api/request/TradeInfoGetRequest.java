/*
 * Validates a lookup of one trade by tid against "trade/getTradeDetailByTid". checkParam requires
 * userId, visitorId, tid and a non-empty sessionKey, in that order. It reports only the first one
 * missing, through the response's error code and message.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.TradeInfoGetResponse;
import com.mivoria.enums.ErrorCode;

import org.apache.commons.lang.StringUtils;

public class TradeInfoGetRequest extends MivoriaRequest<TradeInfoGetResponse> {

	private Long tid;

	public Long getTid() {
		return tid;
	}

	public void setTid(Long tid) {
		this.tid = tid;
	}
	
	@Override
	public boolean checkParam(MivoriaResponse response) {
		boolean flag = true;
		String errorMsg = null;
		String errorCode = null;

		// With both userId and tid null, KEY_3 is reported because userId is checked first.
		if (userId == null) {
			errorCode = ErrorCode.KEY_3.toString();
			errorMsg = ErrorCode.KEY_3.getValue();	
			flag = false;
		} else if (visitorId == null) {
			errorCode = ErrorCode.KEY_2.toString();
			errorMsg = ErrorCode.KEY_2.getValue();
			flag = false;
		} else if (this.tid == null) {
			errorCode = ErrorCode.KEY_301.toString();
			errorMsg = ErrorCode.KEY_301.getValue();
			flag = false;
		} else if (StringUtils.isEmpty(sessionKey)) {
			errorCode = ErrorCode.KEY_1.toString();
			errorMsg = ErrorCode.KEY_1.getValue();
			flag = false;
		}

		// The response stays untouched on success and gets an error only when a check fails.
		if (errorCode != null) {
			response.setErrorCode(errorCode);
			response.setMsg(errorMsg);
		}

		return flag;
	}		

	@Override
	public String readUrl() {
		return URL + "trade/getTradeDetailByTid";
	}

	@Override
	public Class<TradeInfoGetResponse> responseClass() {
		return TradeInfoGetResponse.class;
	}

}
