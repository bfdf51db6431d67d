/*
 * Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which no registry serves. A nearby search.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiNearbySearchOption
{
    String keyword;
    int pageCapacity = 10;
    int pageNum = 0;
    LatLng location;
    int radius = 1000;
    PoiSortType sortType = PoiSortType.distance_from_near_to_far;

    public PoiNearbySearchOption keyword(String keyword)
    {
        this.keyword = keyword;
        return this;
    }

    public PoiNearbySearchOption pageCapacity(int pageCapacity)
    {
        this.pageCapacity = pageCapacity;
        return this;
    }

    public PoiNearbySearchOption pageNum(int pageNum)
    {
        this.pageNum = pageNum;
        return this;
    }

    public PoiNearbySearchOption location(LatLng location)
    {
        this.location = location;
        return this;
    }

    public PoiNearbySearchOption radius(int radius)
    {
        this.radius = radius;
        return this;
    }

    public PoiNearbySearchOption sortType(PoiSortType sortType)
    {
        this.sortType = sortType;
        return this;
    }
}
