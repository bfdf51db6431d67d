/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves.
 * One location fix; LocationClient fills it from the device-location settings (see LocationClient).
 */
package com.baidu.location;

/**
 * Unlike the SDK's BDLocation, whose TypeNetWorkLocation and setters are public, this stub has
 * package-private fields and no setters, so only LocationClient can fill it.
 */
public class BDLocation
{
    /** Network (cell/wifi) fix succeeded. */
    static final int TypeNetWorkLocation = 161;

    String street, streetNumber, addrStr, city, cityCode, coorType, country, countryCode, district, floor,
            networkLocationType, province, time;
    double altitude, latitude, longitude;
    float direction, radius, speed;
    int locType, operators, satelliteNumber;

    public String getStreet() { return street; }
    public String getStreetNumber() { return streetNumber; }
    public String getAddrStr() { return addrStr; }
    public String getCity() { return city; }
    public String getCityCode() { return cityCode; }
    public String getCoorType() { return coorType; }
    public String getCountry() { return country; }
    public String getCountryCode() { return countryCode; }
    public String getDistrict() { return district; }
    public String getFloor() { return floor; }
    public String getNetworkLocationType() { return networkLocationType; }
    public String getProvince() { return province; }
    public String getTime() { return time; }
    public double getAltitude() { return altitude; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getDirection() { return direction; }
    public float getRadius() { return radius; }
    public float getSpeed() { return speed; }
    public int getLocType() { return locType; }
    public int getOperators() { return operators; }
    public int getSatelliteNumber() { return satelliteNumber; }
}
