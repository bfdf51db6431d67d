/*
 * Holds one visitor's performance figures for a date, under an id. It records a count and an
 * amount for each of three payment channels, plus refund amounts for two of those channels. Counts
 * are Integer and amounts are Double, and all are null until set. Like MobileCode, the public
 * constants give each field's property name.
 */
package com.obreto.netops.app.model;

import java.util.Date;

public class Performance extends EntityModel {

	public static final String id = "id";

	public static final String visitorId = "visitorId";

	public static final String gmtPerformance = "gmtPerformance";

	public static final String alipayCount = "alipayCount";

	public static final String alipayAmount = "alipayAmount";
	public static final String weixinCount = "weixinCount";
	public static final String weixinAmount = "weixinAmount";
	/**
	 * Keeps its leading capitals, as JavaBeans naming does for getCODCount, since its first two
	 * letters are capitals.
	 */
	public static final String CODCount = "CODCount";
	public static final String CODAmount = "CODAmount";
	public static final String alipayRefundAmount = "alipayRefundAmount";
	public static final String weixinRefundAmount = "weixinRefundAmount";
	private static final long serialVersionUID = 1L;
	private Long _id;
	private Long _visitorId;
	private java.util.Date _gmtPerformance;
	private Integer _alipayCount;
	/**
	 * Amounts are binary floating point, so sums carry rounding; for example, 0.1 + 0.2 gives
	 * 0.30000000000000004.
	 */
	private Double _alipayAmount;
	private Integer _weixinCount;
	private Double _weixinAmount;
	private Integer _CODCount;
	private Double _CODAmount;
	private Double _alipayRefundAmount;
	private Double _weixinRefundAmount;

	public Long getId() {
		return this._id;
	}

	public void setId(Long value) {
		this._id = value;
	}

	public Long getVisitorId() {
		return this._visitorId;
	}

	public void setVisitorId(Long value) {
		this._visitorId = value;
	}

	public java.util.Date getGmtPerformance() {
		return this._gmtPerformance;
	}

	public void setGmtPerformance(java.util.Date value) {
		this._gmtPerformance = value;
	}

	public Integer getAlipayCount() {
		return this._alipayCount;
	}

	public void setAlipayCount(Integer value) {
		this._alipayCount = value;
	}

	public Double getAlipayAmount() {
		return this._alipayAmount;
	}

	public void setAlipayAmount(Double value) {
		this._alipayAmount = value;
	}

	public Integer getWeixinCount() {
		return this._weixinCount;
	}

	public void setWeixinCount(Integer value) {
		this._weixinCount = value;
	}

	public Double getWeixinAmount() {
		return this._weixinAmount;
	}

	public void setWeixinAmount(Double value) {
		this._weixinAmount = value;
	}

	public Integer getCODCount() {
		return this._CODCount;
	}

	public void setCODCount(Integer value) {
		this._CODCount = value;
	}

	public Double getCODAmount() {
		return this._CODAmount;
	}

	public void setCODAmount(Double value) {
		this._CODAmount = value;
	}

	public Double getAlipayRefundAmount() {
		return this._alipayRefundAmount;
	}

	public void setAlipayRefundAmount(Double value) {
		this._alipayRefundAmount = value;
	}

	public Double getWeixinRefundAmount() {
		return this._weixinRefundAmount;
	}

	public void setWeixinRefundAmount(Double value) {
		this._weixinRefundAmount = value;
	}

	public Performance() {
	}

	/**
	 * Parameters follow the field order. Neighbours of the same type, such as the two refund
	 * amounts or the amounts of different channels, still compile when swapped, so match positions
	 * carefully.
	 */
	public Performance(Long id, Long _visitorId, Date _gmtPerformance, Integer _alipayCount,
	        Double _alipayAmount, Integer _weixinCount, Double _weixinAmount, Integer _CODCount,
	        Double _CODAmount, Double _alipayRefundAmount, Double _weixinRefundAmount) {
		this._id = id;
		this._visitorId = _visitorId;
		this._gmtPerformance = _gmtPerformance;
		this._alipayCount = _alipayCount;
		this._alipayAmount = _alipayAmount;
		this._weixinCount = _weixinCount;
		this._weixinAmount = _weixinAmount;
		this._CODCount = _CODCount;
		this._CODAmount = _CODAmount;
		this._alipayRefundAmount = _alipayRefundAmount;
		this._weixinRefundAmount = _weixinRefundAmount;
	}
}
