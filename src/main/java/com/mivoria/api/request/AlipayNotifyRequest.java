/*
 * Carries a trade ID and a result string for the trade/alipayNotify path. checkParam rejects a
 * null tid first and then an empty result, writing the matching ErrorCode constant's code and
 * message into the given response and returning false.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.AlipayNotifyResponse;
import com.mivoria.enums.ErrorCode;

import org.apache.commons.lang.StringUtils;

/**
 * 添加支付宝支付通知
 */
public class AlipayNotifyRequest extends MivoriaRequest<AlipayNotifyResponse> {
	private Long tid;// 交易ID
	private String result;// 结果值

	/**
	 * 参数校验
	 */
	@Override
	public boolean checkParam(MivoriaResponse response) {
		boolean flag = true;
		String errorMsg = null;
		String errorCode = null;
		if (tid == null) {
			errorCode = ErrorCode.KEY_301.toString();
			errorMsg = ErrorCode.KEY_301.getValue();
			flag = false;
		} else if (StringUtils.isEmpty(result)) {
			errorCode = ErrorCode.KEY_310.toString();
			errorMsg = ErrorCode.KEY_310.getValue();
			flag = false;
		}
		// Only the first failing check is recorded, because the checks form an else-if chain.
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

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	@Override
	public String readUrl() {
		// 添加支付宝支付通知
		return URL + "trade/alipayNotify";
	}

	@Override
	public Class<AlipayNotifyResponse> responseClass() {
		return AlipayNotifyResponse.class;
	}

}
