/*
 * Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which no registry serves.
 * Detail search is not used by the app; the type exists for the listener.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult
{
}
