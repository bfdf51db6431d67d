/*
 * A plain serializable holder for a point of interest. Every field can be set, but only name,
 * address and location can be read back through getters. It carries no logic of its own.
 */
package com.obreto.netops.app.model;

/**
 * POI信息: 百度PoiInfo的可序列化副本, 用于搜索结果和历史记录缓存
 */
public class AppPoiInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String name;
	private String uid;
	private String address;
	private String city;
	private String phoneNum;
	private String postCode;
	/** POI类型名称 */
	private String type;
	/** POI类型值 */
	private int typeValue;
	/**
	 * The location is held by reference, so the object passed to setLocation is shared rather than
	 * copied.
	 */
	private AppLatLng location;
	private boolean hasCaterDetails;
	private boolean isPano;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTypeValue(int typeValue) {
		this.typeValue = typeValue;
	}

	public AppLatLng getLocation() {
		return location;
	}

	public void setLocation(AppLatLng location) {
		this.location = location;
	}

	public void setHasCaterDetails(boolean hasCaterDetails) {
		this.hasCaterDetails = hasCaterDetails;
	}

	public void setIsPano(boolean isPano) {
		this.isPano = isPano;
	}
}
