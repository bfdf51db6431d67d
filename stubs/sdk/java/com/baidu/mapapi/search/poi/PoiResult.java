/*
 * Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which no registry serves. One page of places.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult
{
    List<PoiInfo> allPoi;
    int currentPageNum;

    /** The places of this page; null when nothing was found. */
    public List<PoiInfo> getAllPoi()
    {
        return allPoi;
    }

    public int getCurrentPageNum()
    {
        return currentPageNum;
    }
}
