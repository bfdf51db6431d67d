/*
 * Holds one user's account and login data as a bean, with a string constant per property whose
 * value matches the property name. Every accessor stores or returns its field unchanged and
 * performs no checks. The all-arguments constructor fills all sixteen constant-named fields in
 * order. _inviteCode has no constant and is left out of that constructor, so only setInviteCode
 * sets it.
 */
package com.obreto.netops.app.model;

import java.util.Date;

/** 用户信息 */
public class User extends EntityModel {
	private static final long serialVersionUID = 1L;
	
	/** Row propertyName */
	public static final String id = "id";
	/** Row propertyName */
	public static final String passWord = "passWord";
	/** Row propertyName */
	public static final String realName = "realName";
	/** 当前绑定手机 */
	public static final String mobile = "mobile";
	/** Row propertyName */
	public static final String created = "created";
	/** Row propertyName */
	public static final String modified = "modified";
	/** 微信 */
	public static final String weixin = "weixin";
	/** 支付宝    */
	public static final String alipayNo = "alipayNo";
	/** 头像路径 */
	public static final String picPath = "picPath";
	/** sessionKey */
	public static final String sessionKey = "sessionKey";
	/** user-name */
	public static final String userName ="userName";
	/** open-Id */
	public static final String openId = "openId";
	/** access-Token */
	public static final String accessToken = "accessToken";
	/** 登录类型 */
	public static final String loginType = "loginType";
	/** 移动端登录Code */
	public static final String mobileCode = "mobileCode";
	
	/**
	 * Like the constants above it, this value matches its property, here the Date held in
	 * _deadline.
	 */
	public static final String deadline = "deadline";
		
	/**
	 * Declared apart from the other fields; neither the property constants nor the all-arguments
	 * constructor covers it.
	 */
	private String _inviteCode;
	public String getInviteCode() {
		return _inviteCode;
	}
	public void setInviteCode(String inviteCode) {
		this._inviteCode = inviteCode;
	}

	private Long _id;
	
	/**
	 * Stored and returned exactly as given; nothing in this class transforms or checks it.
	 */
	private String _passWord;
	
	private String _realName;
	
	private String _mobile;
	
	private Date _created;
	
	private Date _modified;
	
	private String _weixin;
	
	private String _alipayNo;
	
	private String _picPath;
	
	/**
	 * sessionKey, openId, accessToken, loginType and mobileCode are free-form strings; no code
	 * here checks their format or ties them to loginType.
	 */
	private String _sessionKey;
	
	private String _userName;
	
	private String _openId;
	
	private String _accessToken;
	
	private String _loginType;
	
	private String _mobileCode;
	
	private Date _deadline;
	
	public Long getId() {
		return _id;
	}

	public void setId(Long id) {
		this._id = id;
	}

	public String getPassWord() {
		return _passWord;
	}

	public void setPassWord(String passWord) {
		this._passWord = passWord;
	}

	public String getRealName() {
		return _realName;
	}

	public void setRealName(String realName) {
		this._realName = realName;
	}

	public String getMobile() {
		return _mobile;
	}

	public void setMobile(String mobile) {
		this._mobile = mobile;
	}

	public Date getCreated() {
		return _created;
	}

	public void setCreated(Date created) {
		this._created = created;
	}

	public Date getModified() {
		return _modified;
	}

	public void setModified(Date modified) {
		this._modified = modified;
	}

	public String getWeixin() {
		return _weixin;
	}

	public void setWeixin(String weixin) {
		this._weixin = weixin;
	}

	public String getAlipayNo() {
		return _alipayNo;
	}

	public void setAlipayNo(String alipayNo) {
		this._alipayNo = alipayNo;
	}

	public String getPicPath() {
		return _picPath;
	}

	public void setPicPath(String picPath) {
		this._picPath = picPath;
	}

	public String getSessionKey() {
		return _sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this._sessionKey = sessionKey;
	}

	public String getUserName() {
		return _userName;
	}

	public void setUserName(String userName) {
		this._userName = userName;
	}

	public String getOpenId() {
		return _openId;
	}

	public void setOpenId(String openId) {
		this._openId = openId;
	}

	public String getAccessToken() {
		return _accessToken;
	}

	public void setAccessToken(String accessToken) {
		this._accessToken = accessToken;
	}

	public String getLoginType() {
		return _loginType;
	}

	public void setLoginType(String loginType) {
		this._loginType = loginType;
	}

	public String getMobileCode() {
		return _mobileCode;
	}

	public void setMobileCode(String mobileCode) {
		this._mobileCode = mobileCode;
	}

	public Date getDeadline() {
		return _deadline;
	}

	public void setDeadline(Date deadline) {
		this._deadline = deadline;
	}

	/**
	 * Leaves every field null, so values can only arrive through the setters afterward.
	 */
	public User() {}

	/**
	 * Parameter order runs from id to deadline, matching the constant order. Swapping two String
	 * arguments still compiles but fills the wrong fields, since eleven of the sixteen parameters
	 * are Strings.
	 */
	public User(Long id, String passWord, String realName, String mobile, Date created, Date modified, String weixin,
			String alipayNo, String picPath, String sessionKey, String userName, String openId, String accessToken,
			String loginType, String mobileCode, Date deadline) {
		this._id = id;
		this._passWord = passWord;
		this._realName = realName;
		this._mobile = mobile;
		this._created = created;
		this._modified = modified;
		this._weixin = weixin;
		this._alipayNo = alipayNo;
		this._picPath = picPath;
		this._sessionKey = sessionKey;
		this._userName = userName;
		this._openId = openId;
		this._accessToken = accessToken;
		this._loginType = loginType;
		this._mobileCode = mobileCode;
		this._deadline = deadline;
	}
}
