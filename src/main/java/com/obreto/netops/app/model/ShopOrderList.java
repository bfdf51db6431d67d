/*
 * Wraps a list of ShopOrder lines with the page size, total count and a changed flag that callers
 * set and read themselves.
 */
package com.obreto.netops.app.model;

import java.util.ArrayList;
import java.util.List;

public class ShopOrderList extends EntityModel{
	private static final long serialVersionUID = 1L;
	
	public List<ShopOrder> getShopOrderList() {
		return shopOrderList;
	}

	public void setShopOrderList(List<ShopOrder> shopOrderList) {
		this.shopOrderList = shopOrderList;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pagesize) {
		this.pageSize = pagesize;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}
	
	/**
	 * Reports the current list size, which can differ from totalCount. It throws
	 * NullPointerException if setShopOrderList was given null.
	 */
	public int Length()
	{
		return shopOrderList.size();
	}
	
	/**
	 * Unboxes the position, so null throws NullPointerException, and List.get throws
	 * IndexOutOfBoundsException outside 0 to Length() - 1.
	 */
	public ShopOrder getByPos(Integer position)
	{
		return shopOrderList.get(position);
	}

	private List<ShopOrder> shopOrderList = new ArrayList<ShopOrder>();
	private int pageSize;
	private Integer totalCount;
	private boolean isDataChanged;
	
	public boolean isShopOrderChanged() {
		return isDataChanged;
	}

	public void setShopOrderChanged(boolean isDataChanged) {
		this.isDataChanged = isDataChanged;
	}
	
	/**
	 * Empties the list in place but leaves pageSize, totalCount and the changed flag unchanged.
	 */
	public void clear()
	{
		shopOrderList.clear();
	}
}
