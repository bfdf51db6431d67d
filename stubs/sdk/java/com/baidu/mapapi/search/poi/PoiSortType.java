/*
 * Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which no registry serves.
 */
package com.baidu.mapapi.search.poi;

public enum PoiSortType
{
    distance_from_near_to_far
}
