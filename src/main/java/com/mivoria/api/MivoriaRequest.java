/*
 * Base for typed API requests: each subclass supplies its endpoint, the response class to parse
 * into and a parameter check that writes any error into a response, while this class holds the
 * shared session, user and visitor fields.
 */
package com.mivoria.api;

/**
 * 请求基类：公共参数（会话、用户、店铺）与服务地址
 */
public abstract class MivoriaRequest<T extends MivoriaResponse> {

	/**
	 * 服务地址（以"/"结尾），由系统属性 mivoria.api.url 指定，默认指向本机
	 */
	protected static final String URL = System.getProperty("mivoria.api.url", "http://127.0.0.1:8090/mivoria/");

	protected String sessionKey;// 会话Key
	protected Long userId;// 用户ID
	protected Long visitorId;// 店铺ID

	/**
	 * 请求地址
	 */
	public abstract String readUrl();

	/**
	 * 响应类型
	 */
	public abstract Class<T> responseClass();

	/**
	 * 参数校验，失败时把错误码与信息写入response
	 */
	public abstract boolean checkParam(MivoriaResponse response);

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getVisitorId() {
		return visitorId;
	}

	public void setVisitorId(Long visitorId) {
		this.visitorId = visitorId;
	}

}
