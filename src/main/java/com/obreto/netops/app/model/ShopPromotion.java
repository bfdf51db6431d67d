/*
 * Holds one promotion, made up of a promotion id, a threshold amount, a reduction amount and a
 * visitor id. Promotions compare with each other by their reduction amount.
 */
package com.obreto.netops.app.model;

public class ShopPromotion extends EntityModel implements Comparable<ShopPromotion>{
	private static final long serialVersionUID = 1L;

	private Long _visitorId;
	private Long _promId;
	private Double _satisfyAmount;
	private Double _reduceAmount;

	public ShopPromotion()
	{}

	public ShopPromotion(Long _promId, Double _satisfyAmount,
			Double _reduceAmount) {
		super();
		this._promId = _promId;
		this._satisfyAmount = _satisfyAmount;
		this._reduceAmount = _reduceAmount;
	}

	/**
	 * The id accessors read and write _promId; the visitor id is a separate field.
	 */
	public Long getId() {
		return _promId;
	}

	public void setId(Long _Id) {
		this._promId = _Id;
	}

	public Double getSatisfyAmount() {
		return _satisfyAmount;
	}

	public void setSatisfyAmount(Double _satisfyAmount) {
		this._satisfyAmount = _satisfyAmount;
	}

	public Double getReduceAmount() {
		return _reduceAmount;
	}

	public void setReduceAmount(Double _reduceAmount) {
		this._reduceAmount = _reduceAmount;
	}
	
	public Long getVisitorId() {
		return _visitorId;
	}

	public void setVisitorId(Long _visitorId) {
		this._visitorId = _visitorId;
	}
	

	/**
	 * Orders promotions by reduction amount in ascending order, so a reduction of 5.0 sorts before
	 * 10.0. The threshold amount plays no part. Both amounts are unboxed, so a null reduction on
	 * either side throws NullPointerException.
	 */
	@Override
	public int compareTo(ShopPromotion another) {
		ShopPromotion s = another;  
		return Double.compare(this._reduceAmount, s.getReduceAmount());
	}
}
