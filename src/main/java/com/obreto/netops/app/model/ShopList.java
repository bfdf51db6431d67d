/*
 * Carries one page of Shop results, a total count from the caller and the refresh type tag used by
 * the list view.
 */
package com.obreto.netops.app.model;

import com.obreto.netops.app.common.ConstantHelper;

import java.util.ArrayList;
import java.util.List;

public class ShopList extends EntityModel{
	private static final long serialVersionUID = 1L;

	private ConstantHelper.ScrollViewRefreshType type;

	/**
	 * Starts as an empty list, but the two-argument constructor and setShopList replace it with
	 * whatever list they are given, including null.
	 */
	private List<Shop> shopList = new ArrayList<Shop>();
	private Integer totalCount;

	public ShopList()
	{}
	
	public ShopList(List<Shop> shops, Integer totalcount)
	{
		shopList = shops;
		totalCount = totalcount;
	}
	
	public List<Shop> getShopList() {
		return shopList;
	}
	public void setShopList(List<Shop> shopList) {
		this.shopList = shopList;
	}
	public Integer getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public ConstantHelper.ScrollViewRefreshType getType() {
		return type;
	}

	public void setType(ConstantHelper.ScrollViewRefreshType type) {
		this.type = type;
	}
}
