/*
 * A flat, serializable set of location fields with no logic; whatever fills it decides what each
 * value means. Every field has a matching getter and setter, which bean-style JSON mappers rely on
 * to write the object and read it back. Primitive fields default to 0 when unset, so a missing
 * altitude, speed or satellite count looks like a real zero. The String fields stay null until
 * they are set.
 */
package com.obreto.netops.app.model;

/**
 * 定位信息: 百度定位结果(BDLocation)的可序列化副本, 也以JSON存入本地("user-loaction").
 */
public class LocationStatus extends BaseModel {

	/**
	 * The fixed version id keeps serialized copies readable while the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String addrStr;
	private String city;
	private String cityCode;
	private String coorType;
	private String country;
	private String countryCode;
	private String district;
	private String floor;
	private String netWorkLocationType;
	private String province;
	private String street;
	private String streetNumber;
	/**
	 * Kept as the text it was given; nothing here parses it into a date.
	 */
	private String time;
	private double altitude;
	/**
	 * Latitude and longitude are plain doubles, so an object that was never filled reports 0 for
	 * both.
	 */
	private double latitude;
	private double longitude;
	private float direction;
	private float radius;
	private float speed;
	/**
	 * locType, operators and satelliteNumber are stored as raw ints; this class gives their values
	 * no meaning.
	 */
	private int locType;
	private int operators;
	private int satelliteNumber;

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCoorType() {
		return coorType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getNetWorkLocationType() {
		return netWorkLocationType;
	}

	public void setNetWorkLocationType(String netWorkLocationType) {
		this.netWorkLocationType = netWorkLocationType;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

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

	public float getDirection() {
		return direction;
	}

	public void setDirection(float direction) {
		this.direction = direction;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public int getOperators() {
		return operators;
	}

	public void setOperators(int operators) {
		this.operators = operators;
	}

	public int getSatelliteNumber() {
		return satelliteNumber;
	}

	public void setSatelliteNumber(int satelliteNumber) {
		this.satelliteNumber = satelliteNumber;
	}

}
