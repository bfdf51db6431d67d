/*
 * A serializable latitude/longitude pair, copied from map coordinates so it can be stored or
 * cached independently of the map library's own type.
 */
package com.obreto.netops.app.model;

/**
 * 经纬度: 百度LatLng的可序列化副本
 */
public class AppLatLng extends BaseModel {

	/**
	 * The fixed version id keeps earlier serialized copies readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private double latitude;

	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
