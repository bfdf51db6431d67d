/*
 * Holds one code sent to a mobile number: its type, the code itself, a modified date, valid and
 * resend second counts, and error and send counters. Each public string constant holds the
 * property name of the matching field. For example, code is "code", which matches getCode and
 * setCode.
 */
package com.obreto.netops.app.model;

import java.util.Date;

public class MobileCode extends EntityModel {
	/**
	 * These constants do not clash with the instance fields, which all start with an underscore.
	 */
	public static final String id = "id";

	public static final String mobile = "mobile";

	public static final String type = "type";

	public static final String code = "code";

	public static final String modified = "modified";

	public static final String validSeconds = "validSeconds";

	public static final String resendSeconds = "resendSeconds";

	public static final String errorCount = "errorCount";

	public static final String sendCount = "sendCount";
	private static final long serialVersionUID = 1L;
	/**
	 * Every field is boxed and reads as null until set, so code doing arithmetic on the counts
	 * must check for null before unboxing.
	 */
	private Long _id;
	private String _mobile;
	private String _type;
	private String _code;
	private java.util.Date _modified;
	private Integer _validSeconds;
	private Integer _resendSeconds;
	private Integer _errorCount;
	private Integer _sendCount;

	public Long getId() {
		return this._id;
	}

	public void setId(Long value) {
		this._id = value;
	}

	public String getMobile() {
		return this._mobile;
	}

	public void setMobile(String value) {
		this._mobile = value;
	}

	public String getType() {
		return this._type;
	}

	public void setType(String value) {
		this._type = value;
	}

	public String getCode() {
		return this._code;
	}

	public void setCode(String value) {
		this._code = value;
	}

	public java.util.Date getModified() {
		return this._modified;
	}

	public void setModified(java.util.Date value) {
		this._modified = value;
	}

	public Integer getValidSeconds() {
		return this._validSeconds;
	}

	public void setValidSeconds(Integer value) {
		this._validSeconds = value;
	}

	public Integer getResendSeconds() {
		return this._resendSeconds;
	}

	public void setResendSeconds(Integer value) {
		this._resendSeconds = value;
	}

	public Integer getErrorCount() {
		return this._errorCount;
	}

	public void setErrorCount(Integer value) {
		this._errorCount = value;
	}

	public Integer getSendCount() {
		return this._sendCount;
	}

	public void setSendCount(Integer value) {
		this._sendCount = value;
	}

	public MobileCode() {
	}

	/**
	 * Takes the nine values in field order. The four Integer parameters sit side by side, so
	 * swapping two of them still compiles.
	 */
	public MobileCode(Long id, String _mobile, String _type, String _code, Date _modified,
	        Integer _validSeconds, Integer _resendSeconds, Integer _errorCount, Integer _sendCount) {
		this._id = id;
		this._mobile = _mobile;
		this._type = _type;
		this._code = _code;
		this._modified = _modified;
		this._validSeconds = _validSeconds;
		this._resendSeconds = _resendSeconds;
		this._errorCount = _errorCount;
		this._sendCount = _sendCount;
	}
}
