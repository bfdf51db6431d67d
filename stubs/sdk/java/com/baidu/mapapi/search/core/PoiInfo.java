/*
 * Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which no registry serves. One place found.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo
{
    public enum POITYPE
    {
        POINT(0), BUS_STATION(1), BUS_LINE(2), SUBWAY_STATION(3), SUBWAY_LINE(4);

        private final int value;

        POITYPE(int value)
        {
            this.value = value;
        }

        public int getInt()
        {
            return value;
        }
    }

    public String name;
    public String uid;
    public String address;
    public String city;
    public String phoneNum;
    public String postCode;
    public POITYPE type;
    public LatLng location;
    public boolean isPano;
    public boolean hasCaterDetails;
}
