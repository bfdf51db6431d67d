/*
 * Holds one batch of trades together with a refresh type and a total count. The constructors set
 * the list and count, with or without the type.
 */
package com.obreto.netops.app.model;

import com.obreto.netops.app.common.ConstantHelper;

import java.util.ArrayList;

public class UserTradeList extends EntityModel {

	
	private static final long serialVersionUID = 1L;
	
	private ArrayList<UserTrade> userTradeList;
	
	private ConstantHelper.RefreshType type;
	
	private Integer totalCount; //总数
	
	public ArrayList<UserTrade> getUserTradeList() {
		// A null list yields a new empty list on each call, and that list is not stored, so items
		// added to it are lost.
		return userTradeList==null? new ArrayList<UserTrade>():userTradeList;
	}
	
	public void setUserTradeList(ArrayList<UserTrade> userTradeList) {
		this.userTradeList = userTradeList;
	}
	
	public ConstantHelper.RefreshType getType() {
		return type;
	}

	public void setType(ConstantHelper.RefreshType type) {
		this.type = type;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public UserTradeList(ArrayList<UserTrade> userTrades, Integer totalCount) {
		this.userTradeList = userTrades;
		this.totalCount = totalCount;
	}
	
	public UserTradeList(ArrayList<UserTrade> userTrades, ConstantHelper.RefreshType type, Integer totalCount) {
		this.userTradeList = userTrades;
		this.type = type;
		this.totalCount = totalCount;
	}
	
	public UserTradeList() {
	}
}
