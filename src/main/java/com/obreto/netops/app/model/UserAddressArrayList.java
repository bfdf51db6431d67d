/*
 * Wraps an ArrayList of UserAddress in an EntityModel; the list starts empty and is replaced
 * wholesale by the constructor or the setter.
 */
package com.obreto.netops.app.model;

import java.util.ArrayList;

public class UserAddressArrayList extends EntityModel {
	private static final long serialVersionUID = 1L;
	
	private ArrayList<UserAddress> userAddressesList = new ArrayList<UserAddress>();
	
	public UserAddressArrayList() {
		
	}
	
	/**
	 * Stores the given reference as is, so a null argument leaves the list null.
	 */
	public UserAddressArrayList(ArrayList<UserAddress> userAddressesList) {
		super();
		this.userAddressesList = userAddressesList;
	}


	public ArrayList<UserAddress> getUserAddressesList() {
		return userAddressesList;
	}
		
	public void setUserAddressesList(ArrayList<UserAddress> userAddressesList) {
		this.userAddressesList = userAddressesList;
	}

}
