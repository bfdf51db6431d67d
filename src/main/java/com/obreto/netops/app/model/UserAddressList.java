/*
 * Wraps a list of UserAddress entries together with a separate totalCount in an EntityModel, under
 * one fixed cache key. The list starts empty and totalCount starts null, and nothing here keeps
 * totalCount equal to the list size.
 */
package com.obreto.netops.app.model;

import java.util.ArrayList;

public class UserAddressList extends EntityModel {
	
	/**
	 * Fixed key shared by all users, unlike UserAddress.getDefaultAddressCacheKey(), which is per
	 * user.
	 */
	public static final String CACHE_KEY = "USER_ADDRESS_LIST_CACHE_KEY";
	
	private static final long serialVersionUID = 1L;
	
	private ArrayList<UserAddress> userAddresslist = new ArrayList<UserAddress>();
	private Integer totalCount;
	
	public UserAddressList() {
		
	}
	
	/**
	 * Both values are stored as given, so totalCount can differ from userAddresslist.size(), and a
	 * null list argument replaces the empty default.
	 */
	public UserAddressList(ArrayList<UserAddress> userAddresslist, Integer totalCount) {
		super();
		this.userAddresslist = userAddresslist;
		this.totalCount = totalCount;
	}


	public ArrayList<UserAddress> getUserAddresslist() {
		return userAddresslist;
	}
		
	public void setUserAddresslist(ArrayList<UserAddress> userAddresslist) {
		this.userAddresslist = userAddresslist;
	}

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

}
