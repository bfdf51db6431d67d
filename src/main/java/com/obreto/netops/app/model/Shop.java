/*
 * Holds one shop's profile, opening hours, fees, payment details and account-form values as a
 * plain set of fields with matching getters and setters. The only logic is toSplit, which turns a
 * comma-separated string into a trimmed array, and getTagEx, which applies it to the _tag field.
 * The full constructor fills every field from _id through _sendValidCodeType. The promotions list,
 * the eight hour and minute Date fields, _tagList and _isDeleted are filled only through their
 * setters, so they stay null until a caller sets them.
 */
package com.obreto.netops.app.model;

import java.util.Date;
import java.util.List;

public class Shop extends EntityModel {
	private static final long serialVersionUID = 1L;

	/**
	 * _tagList is its own stored string; getTagEx reads _tag, never this field, and nothing here
	 * keeps the two in step.
	 */
	public String getTagList() {
		return _tagList;
	}

	public void setTagList(String _tagList) {
		this._tagList = _tagList;
	}

	/**
	 * The hour and minute Date fields are set by no constructor, so each getter returns null until
	 * its setter runs. They are also separate from the String lunch and dinner time fields, so
	 * updating one form leaves the other unchanged.
	 */
	public Date getDinnerStartHourTime() {
		return _dinnerStartHourTime;
	}

	public void setDinnerStartHourTime(Date _dinnerStartHourTime) {
		this._dinnerStartHourTime = _dinnerStartHourTime;
	}

	public Date getDinnerEndHourTime() {
		return _dinnerEndHourTime;
	}

	public void setDinnerEndHourTime(Date _dinnerEndHourTime) {
		this._dinnerEndHourTime = _dinnerEndHourTime;
	}

	public Date getDinnerEndMinuteTime() {
		return _dinnerEndMinuteTime;
	}

	public void setDinnerEndMinuteTime(Date _dinnerEndMinuteTime) {
		this._dinnerEndMinuteTime = _dinnerEndMinuteTime;
	}

	public Date getDinnerStartMinuteTime() {
		return _dinnerStartMinuteTime;
	}

	public void setDinnerStartMinuteTime(Date _dinnerStartMinuteTime) {
		this._dinnerStartMinuteTime = _dinnerStartMinuteTime;
	}

	public Date getLunchEndHourTime() {
		return _lunchEndHourTime;
	}

	public void setLunchEndHourTime(Date _lunchEndHourTime) {
		this._lunchEndHourTime = _lunchEndHourTime;
	}

	public Date getLunchStartHourTime() {
		return _lunchStartHourTime;
	}

	public void setLunchStartHourTime(Date _lunchStartHourTime) {
		this._lunchStartHourTime = _lunchStartHourTime;
	}

	public Date getLunchEndMinuteTime() {
		return _lunchEndMinuteTime;
	}

	public void setLunchEndMinuteTime(Date _lunchEndMinuteTime) {
		this._lunchEndMinuteTime = _lunchEndMinuteTime;
	}

	public Date getLunchStartMinuteTime() {
		return _lunchStartMinuteTime;
	}

	public void setLunchStartMinuteTime(Date _lunchStartMinuteTime) {
		this._lunchStartMinuteTime = _lunchStartMinuteTime;
	}

	/**
	 * Stored as a String and never set by a constructor, so every new Shop reports null here until
	 * setIsDeleted is called.
	 */
	public String getIsDeleted() {
		return _isDeleted;
	}

	public void setIsDeleted(String _isDeleted) {
		this._isDeleted = _isDeleted;
	}

	public Long getId() {
		return _id;
	}

	public void setId(Long _id) {
		this._id = _id;
	}

	public String getNickName() {
		return _nickName;
	}

	public void setNickName(String _nickName) {
		this._nickName = _nickName;
	}

	public String getName() {
		return _name;
	}

	public void setName(String _name) {
		this._name = _name;
	}

	public String getPassWord() {
		return _passWord;
	}

	public void setPassWord(String _passWord) {
		this._passWord = _passWord;
	}

	public String getPicPath() {
		return _picPath;
	}

	public void setPicPath(String _picPath) {
		this._picPath = _picPath;
	}

	public String getTag() {
		return _tag;
	}

	public void setTag(String _tag) {
		this._tag = _tag;
	}

	public String getMobile() {
		return _mobile;
	}

	public void setMobile(String _mobile) {
		this._mobile = _mobile;
	}

	public String getPhone() {
		return _phone;
	}

	public void setPhone(String _phone) {
		this._phone = _phone;
	}

	public String getState() {
		return _state;
	}

	public void setState(String _state) {
		this._state = _state;
	}

	public String getCity() {
		return _city;
	}

	public void setCity(String _city) {
		this._city = _city;
	}

	public String getDistrict() {
		return _district;
	}

	public void setDistrict(String _district) {
		this._district = _district;
	}

	public String getAddress() {
		return _address;
	}

	public void setAddress(String _address) {
		this._address = _address;
	}

	/**
	 * Longitude and latitude are boxed Doubles that may be null, so unboxing them, as in double
	 * lat = shop.getLatitude(), throws NullPointerException on a shop that never had coordinates
	 * set.
	 */
	public Double getLongitude() {
		return _longitude;
	}

	public void setLongitude(Double _longitude) {
		this._longitude = _longitude;
	}

	public Double getLatitude() {
		return _latitude;
	}

	public void setLatitude(Double _latitude) {
		this._latitude = _latitude;
	}

	public Integer getStatus() {
		return _status;
	}

	public void setStatus(Integer _status) {
		this._status = _status;
	}

	/**
	 * The four lunch and dinner times are kept as raw text; nothing in this class parses or checks
	 * their format.
	 */
	public String getLunchStartTime() {
		return _lunchStartTime;
	}

	public void setLunchStartTime(String _lunchStartTime) {
		this._lunchStartTime = _lunchStartTime;
	}

	public String getLunchEndTime() {
		return _lunchEndTime;
	}

	public void setLunchEndTime(String _lunchEndTime) {
		this._lunchEndTime = _lunchEndTime;
	}

	public String getDinnerStartTime() {
		return _dinnerStartTime;
	}

	public void setDinnerStartTime(String _dinnerStartTime) {
		this._dinnerStartTime = _dinnerStartTime;
	}

	public String getDinnerEndTime() {
		return _dinnerEndTime;
	}

	public void setDinnerEndTime(String _dinnerEndTime) {
		this._dinnerEndTime = _dinnerEndTime;
	}

	/**
	 * Fees are boxed Doubles with no range or null check, so callers must handle null and any
	 * value they are given.
	 */
	public Double getSendFee() {
		return _sendFee;
	}

	public void setSendFee(Double _sendFee) {
		this._sendFee = _sendFee;
	}

	public Double getMinTradeFeeForFree() {
		return _minTradeFeeForFree;
	}

	public void setMinTradeFeeForFree(Double _minTradeFeeForFree) {
		this._minTradeFeeForFree = _minTradeFeeForFree;
	}

	public Double getPostFee() {
		return _postFee;
	}

	public void setPostFee(Double _postFee) {
		this._postFee = _postFee;
	}

	public String getReceiveMobile() {
		return _receiveMobile;
	}

	public void setReceiveMobile(String _receiveMobile) {
		this._receiveMobile = _receiveMobile;
	}

	public Integer getIsCOD() {
		return _isCOD;
	}

	public void setIsCOD(Integer _isCOD) {
		this._isCOD = _isCOD;
	}

	public String getNotice() {
		return _notice;
	}

	public void setNotice(String _notice) {
		this._notice = _notice;
	}

	/**
	 * The getter hands back the stored Date object itself, so changing it with setTime alters this
	 * shop's value too; the other Date getters behave the same way.
	 */
	public Date getCreated() {
		return _created;
	}

	public void setCreated(Date _created) {
		this._created = _created;
	}

	public Date getModified() {
		return _modified;
	}

	public void setModified(Date _modified) {
		this._modified = _modified;
	}

	public String getPartner() {
		return _partner;
	}

	public void setPartner(String _partner) {
		this._partner = _partner;
	}

	public String getSeller() {
		return _seller;
	}

	public void setSeller(String _seller) {
		this._seller = _seller;
	}

	public String getRsaPrivate() {
		return _rsaPrivate;
	}

	public void setRsaPrivate(String _rsaPrivate) {
		this._rsaPrivate = _rsaPrivate;
	}

	public String getRsaPublic() {
		return _rsaPublic;
	}

	public void setRsaPublic(String _rsaPublic) {
		this._rsaPublic = _rsaPublic;
	}

	public String getWeixin() {
		return _weixin;
	}

	public void setWeixin(String _weixin) {
		this._weixin = _weixin;
	}

	public Integer getRepastType() {
		return _repastType;
	}

	public void setRepastType(Integer _repastType) {
		this._repastType = _repastType;
	}

	public String getDistance() {
		return _distance;
	}

	public void setDistance(String _distance) {
		this._distance = _distance;
	}

	public String getAutoLogin() {
		return _autoLogin;
	}

	public void setAutoLogin(String _autoLogin) {
		this._autoLogin = _autoLogin;
	}

	public String getValidCode() {
		return _validCode;
	}

	public void setValidCode(String _validCode) {
		this._validCode = _validCode;
	}

	/**
	 * Although it holds a count, the value is a String, so arithmetic needs parsing first;
	 * Integer.parseInt throws NumberFormatException when it is null or not numeric.
	 */
	public String getErrorCount() {
		return _errorCount;
	}

	public void setErrorCount(String _errorCount) {
		this._errorCount = _errorCount;
	}

	public String getUpdatePassWordStep() {
		return _updatePassWordStep;
	}

	public void setUpdatePassWordStep(String _updatePassWordStep) {
		this._updatePassWordStep = _updatePassWordStep;
	}

	public String getPassWord1() {
		return _passWord1;
	}

	public void setPassWord1(String _passWord1) {
		this._passWord1 = _passWord1;
	}

	public String getPassWord2() {
		return _passWord2;
	}

	public void setPassWord2(String _passWord2) {
		this._passWord2 = _passWord2;
	}

	public String getSendValidCodeType() {
		return _sendValidCodeType;
	}

	public void setSendValidCodeType(String _sendValidCodeType) {
		this._sendValidCodeType = _sendValidCodeType;
	}

	/**
	 * Neither constructor sets this list, so it is null until setPromotions runs. The stored
	 * reference is returned as is, so changes made through it affect this shop.
	 */
	public List<ShopPromotion> getPromotions() {
		return _promotions;
	}

	public void setPromotions(List<ShopPromotion> _promotions) {
		this._promotions = _promotions;
	}

	/**
	 * Splits the given string on commas and trims each piece. It uses only its argument, never the
	 * _tag field, so it can split any string. For example, " a , b,c " gives ["a", "b", "c"], and
	 * "a,,b" keeps the empty middle piece as ["a", "", "b"].
	 */
	public String[] toSplit(String _tag) {
		String strTags[];
		// A null input gives an empty array rather than null, so callers can loop over the result
		// without a check.
		if (_tag != null) {
			String[] strs = _tag.split(",");
			// String.split drops trailing empty strings, so ",,," yields no pieces and lands in
			// the else branch. An empty input "" yields one empty piece, so the result there is
			// [""], not an empty array.
			if (strs.length > 0) {
				strTags = new String[strs.length];
				for (int i = 0; i < strs.length; i++) {
					// Trimming strips spaces around each comma, so "x , y" gives "x" and "y"
					// rather than "x " and " y".
					strTags[i] = strs[i].trim();
				}
			} else {
				strTags = new String[0];
			}
		} else
			strTags = new String[0];

		return strTags;
	}

	/**
	 * Returns the shop's _tag split into trimmed pieces, or an empty array when _tag is null.
	 */
	public String[] getTagEx() {
		return toSplit(_tag);
	}

	/**
	 * These fields from _id to _sendValidCodeType are exactly the ones the full constructor
	 * assigns, in the same order.
	 */
	private Long _id;
	private String _nickName;
	private String _name;
	private String _passWord;
	private String _picPath;
	private String _tag;
	private String _mobile;
	private String _phone;
	private String _state;
	private String _city;
	private String _district;
	private String _address;
	private Double _longitude;
	private Double _latitude;
	private Integer _status;
	private String _lunchStartTime;
	private String _lunchEndTime;
	private String _dinnerStartTime;
	private String _dinnerEndTime;
	private Double _sendFee;
	private Double _minTradeFeeForFree;
	private Double _postFee;
	private String _receiveMobile;
	private Integer _isCOD;
	private String _notice;
	private Date _created;
	private Date _modified;
	private String _partner;
	private String _seller;
	private String _rsaPrivate;
	private String _rsaPublic;
	private String _weixin;
	private Integer _repastType;
	private String _distance;
	private String _autoLogin;
	private String _validCode;
	private String _errorCount;
	private String _updatePassWordStep;
	private String _passWord1;
	private String _passWord2;
	private String _sendValidCodeType;

	/**
	 * The fields from here down are outside the full constructor and start null.
	 */
	private List<ShopPromotion> _promotions;

	private Date _lunchStartHourTime;
	private Date _lunchEndHourTime;
	private Date _lunchStartMinuteTime;
	private Date _lunchEndMinuteTime;
	private Date _dinnerStartHourTime;
	private Date _dinnerEndHourTime;
	private Date _dinnerStartMinuteTime;
	private Date _dinnerEndMinuteTime;
	private String _tagList;
	private String _isDeleted;

	/**
	 * Leaves every field null, so values must come through the setters.
	 */
	public Shop() {
	}

	/**
	 * Assigns each argument straight to its field with no copying or checks. Arguments are
	 * positional and many share the type String, so swapping two of them compiles but stores
	 * values in the wrong fields.
	 */
	public Shop(Long id, String nickName, String name, String passWord,
			String picPath, String tag, String mobile, String phone,
			String state, String city, String district, String address,
			Double longitude, Double latitude, Integer status,
			String lunchStartTime, String lunchEndTime,
			String dinnerStartTime, String dinnerEndTime, Double sendFee,
			Double minTradeFeeForFree, Double postFee, String receiveMobile,
			Integer isCOD, String notice, Date created, Date modified,
			String partner, String seller, String rsaPrivate,
			String rsaPublic, String weixin, Integer repastType,
			String distance, String autoLogin, String validCode,
			String errorCount, String updatePassWordStep, String passWord1,
			String passWord2, String sendValidCodeType) {

		_id = id;
		_nickName = nickName;
		_name = name;
		_passWord = passWord;
		_picPath = picPath;
		_tag = tag;
		_mobile = mobile;
		_phone = phone;
		_state = state;
		_city = city;
		_district = district;
		_address = address;
		_longitude = longitude;
		_latitude = latitude;
		_status = status;
		_lunchStartTime = lunchStartTime;
		_lunchEndTime = lunchEndTime;
		_dinnerStartTime = dinnerStartTime;
		_dinnerEndTime = dinnerEndTime;
		_sendFee = sendFee;
		_minTradeFeeForFree = minTradeFeeForFree;
		_postFee = postFee;
		_receiveMobile = receiveMobile;
		_isCOD = isCOD;
		_notice = notice;
		_created = created;
		_modified = modified;
		_partner = partner;
		_seller = seller;
		_rsaPrivate = rsaPrivate;
		_rsaPublic = rsaPublic;
		_weixin = weixin;
		_repastType = repastType;
		_distance = distance;
		_autoLogin = autoLogin;
		_validCode = validCode;
		_errorCount = errorCount;
		_updatePassWordStep = updatePassWordStep;
		_passWord1 = passWord1;
		_passWord2 = passWord2;
		_sendValidCodeType = sendValidCodeType;
	}
}
