/*
 * Carries a list of ShopPromotion entries with a total count supplied by the caller.
 */
package com.obreto.netops.app.model;

import java.util.ArrayList;
import java.util.List;

public class ShopPromotionList extends EntityModel{
	private static final long serialVersionUID = 1L;

	private List<ShopPromotion> _promotions = new ArrayList<ShopPromotion>();
	private Integer totalCount;

	public ShopPromotionList()
	{}
	
	/**
	 * Replaces the default empty list with the given one, which may be null. totalCount is stored
	 * as given and is not checked against the list size.
	 */
	public ShopPromotionList(List<ShopPromotion> promotions, Integer totalcount)
	{
		_promotions = promotions;
		totalCount = totalcount;
	}
	
	public List<ShopPromotion> getShopPromotions() {
		return _promotions;
	}
	public void setShopPromotions(List<ShopPromotion> promotions) {
		this._promotions = promotions;
	}
	public Integer getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

}
