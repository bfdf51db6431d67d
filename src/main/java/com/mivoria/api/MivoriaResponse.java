/*
 * Common envelope that Jackson fills from the server's JSON; ignoreUnknown means extra JSON fields
 * don't fail parsing, and the payload stays as raw JSON text in body for the caller to parse.
 */
package com.mivoria.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 响应基类：errorCode为空即调用成功，success为业务结果，body为JSON字符串
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MivoriaResponse {

	private String errorCode;// 错误码
	private String msg;// 错误信息
	private Boolean success;// 业务结果
	private String body;// 内容

	public boolean isSuccess() {
		// Reports only that no error code was set, so a call can pass here while the business flag
		// success is false or null.
		return errorCode == null;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

}
