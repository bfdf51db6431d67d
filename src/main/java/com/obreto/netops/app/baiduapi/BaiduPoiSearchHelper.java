/*
 * Runs a keyword search for points of interest near the device's last known location through Baidu
 * PoiSearch and passes the filtered results to a SearchFinishListener. beginPoiSearch uses the
 * location cached by BaiduLocationClient when Validate accepts it. Otherwise it starts locating
 * with myBaiDuLocationListener, which runs the same nearby search after a fix, using the keyword
 * and page kept in fields. Answers arrive asynchronously in onGetPoiResult, which converts
 * complete PoiInfo entries and maps SDK error codes to messages. Without setSearchFinishListener
 * no result is reported, and destroy releases the search object and stops the shared location
 * client.
 */
package com.obreto.netops.app.baiduapi;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.AppLatLng;
import com.obreto.netops.app.model.AppPoiInfo;
import com.obreto.netops.app.model.LocationStatus;

import java.util.ArrayList;
import java.util.List;

public class BaiduPoiSearchHelper implements OnGetPoiSearchResultListener
{

    /**
     * error is null on success and a message otherwise; every call in this class passes a non-null
     * list.
     */
    public interface SearchFinishListener
    {
        void searchFinish(String error, int pageNum, List<AppPoiInfo> poiList);

    }

    public static final String CACHE_KEY_OF_SEARCH = "com.obreto.netops.app.baiduapi.BaiduPoiSearchHelper";
    public static final int PAGE_SIZE = 20;
    /**
     * 20 * 1000 = 20000, passed as the nearby-search radius around the cached coordinates.
     */
    private static final int SEARCH_RADIUS = 20 * 1000;
    /**
     * Kept in a field so the location listener can reuse the page requested in beginPoiSearch;
     * negative requests are stored as 0.
     */
    private int page_num = 0;

    private PoiSearch mPoiSearch = null;
    private SearchFinishListener mListener;
    private Context mContext;
    private String keyWord;
    /**
     * True while a search waits for a location fix; the inner listener acts only while it is set
     * and clears it when done.
     */
    private boolean isLocationing;

    public BaiduPoiSearchHelper()
    {
        init();
    }

    /**
     * Registering this object makes every searchNearby call through mPoiSearch end in
     * onGetPoiResult.
     */
    private void init()
    {
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        isLocationing = false;
    }

    public void setSearchFinishListener(SearchFinishListener listener)
    {
        mListener = listener;
    }

    /**
     * Also stops the location client shared through BaiduLocationClient's static state, which
     * affects any other user of it.
     */
    public void destroy()
    {
        mPoiSearch.destroy();
        BaiduLocationClient.stop();
    }

    public void beginPoiSearch(String keyWord, int pageNum, Context context)
    {
        AppContext.showLog(String.format("【百度定位搜索】开始搜索  keyword：%s ； pageNum: %d", keyWord, pageNum));

        // A blank keyword or null context ends the search at once with no error and an empty list.
        // The page reported is the one kept from the previous call, because page_num is only
        // updated below.
        if (keyWord == null || "".equals(keyWord.trim()) || context == null)
        {
            if (mListener != null)
                mListener.searchFinish(null, page_num, new ArrayList<AppPoiInfo>());
            AppContext.showLog(String.format("【百度定位搜索】搜索结束，关键字为空"));
            return;
        }

        if (pageNum < 0)
            page_num = 0;
        else
            page_num = pageNum;

        mContext = context;
        this.keyWord = keyWord;

        // Loads the saved JSON if nothing is cached; its coordinates are used only if province,
        // city and district are all present.
        LocationStatus loc = BaiduLocationClient.getLocationInfo(mContext);

        if (loc != null && BaiduLocationClient.Validate(loc))
        {
            try
            {

                PoiNearbySearchOption option = new PoiNearbySearchOption();
                option.keyword(keyWord)
                        .pageCapacity(PAGE_SIZE)
                        .pageNum(page_num)
                        .location(new LatLng(loc.getLatitude(), loc.getLongitude()))
                        .radius(SEARCH_RADIUS)
                        .sortType(PoiSortType.distance_from_near_to_far);
                // Asynchronous: results arrive later in onGetPoiResult.
                mPoiSearch.searchNearby(option);

            }
            catch (Exception ex)
            {
                BaseException.uploadException(ErrorInfo.KEY_72008, ex);
            }
        }
        else
        {
            // no usable cached location yet: locate first, the listener runs the search afterwards
            BaiduLocationClient.registerLocationAndStart(mContext, new myBaiDuLocationListener());
            isLocationing = true;
        }

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult detailResult)
    {
    }

    /**
     * Keeps only entries with a location and a non-empty name and address. If none remain and the
     * SDK gave no error, the no-results text is used, so a listener never receives a null error
     * with an empty list. Without a listener the result is dropped.
     */
    @Override
    public void onGetPoiResult(PoiResult poiResult)
    {
        String error = getErrMsg(poiResult.error);
        List<PoiInfo> data = poiResult.getAllPoi();

        if (data == null)
            data = new ArrayList<PoiInfo>();

        if (mListener != null)
        {
            ArrayList<AppPoiInfo> result = new ArrayList<AppPoiInfo>();
            for (PoiInfo poiInfo : data)
            {
                if (poiInfo != null
                        && poiInfo.location != null
                        && poiInfo.name != null && !"".equals(poiInfo.name)
                        && poiInfo.address != null && !"".equals(poiInfo.address))
                    result.add(converter(poiInfo));
            }

            if ((result.size() == 0 && error == null) || "".equals(error))
                error = "没有找到检索结果";

            // Reports the page the SDK says it returned, not page_num.
            mListener.searchFinish(error, poiResult.getCurrentPageNum(), result);

            AppContext.showLog(String.format("【百度定位搜索】搜索结束，收到：%d条数据，error：%s", result.size(), error));
            return;
        }
    }

    /**
     * Type is stored both as a readable name and as its integer value.
     */
    private AppPoiInfo converter(PoiInfo obj)
    {
        AppPoiInfo result = new AppPoiInfo();

        AppLatLng latLng = new AppLatLng();
        latLng.setLatitude(obj.location.latitude);
        latLng.setLongitude(obj.location.longitude);

        result.setLocation(latLng);
        result.setAddress(obj.address);
        result.setCity(obj.city);
        result.setHasCaterDetails(obj.hasCaterDetails);
        result.setIsPano(obj.isPano);
        result.setName(obj.name);
        result.setPhoneNum(obj.phoneNum);
        result.setPostCode(obj.postCode);
        result.setUid(obj.uid);
        result.setType(getPoiInfoTypeName(obj.type));
        result.setTypeValue(obj.type.getInt());

        return result;
    }

    /**
     * Returns null for any POI type not listed.
     */
    private String getPoiInfoTypeName(PoiInfo.POITYPE type)
    {
        String result = null;
        switch (type)
        {
            case POINT:
                result = "普通点";
                break;
            case BUS_STATION:
                result = "公交站";
                break;
            case BUS_LINE:
                result = "公交线路";
                break;
            case SUBWAY_STATION:
                result = "地铁站";
                break;
            case SUBWAY_LINE:
                result = "地铁线路";
                break;
        }

        return result;
    }

    /**
     * NO_ERROR and any code not listed give null, which onGetPoiResult treats as success. Several
     * different codes share the network-error text, and AMBIGUOUS_KEYWORD shares the no-results
     * text.
     */
    private String getErrMsg(SearchResult.ERRORNO errorCode)
    {
        String result = null;

        switch (errorCode)
        {
            case NO_ERROR:
                result = null;
                break;

            case RESULT_NOT_FOUND:
                result = "没有找到检索结果";
                break;

            case AMBIGUOUS_KEYWORD:
                result = "没有找到检索结果";
                break;
            case AMBIGUOUS_ROURE_ADDR:
                result = "检索地址有岐义";
                break;
            case NOT_SUPPORT_BUS:
                result = "网络错误";
                break;
            case NOT_SUPPORT_BUS_2CITY:
                result = "网络错误";
                break;
            case ST_EN_TOO_NEAR:
                result = "网络错误";
                break;
            case KEY_ERROR:
                result = "网络错误";
                break;
            case PERMISSION_UNFINISHED:
                result = "网络错误";
                break;
            case NETWORK_TIME_OUT:
                result = "网络超时";
                break;
            case NETWORK_ERROR:
                result = "网络错误";
                break;
        }
        return result;
    }

    /**
     * Used only when beginPoiSearch found no valid cached location; the base class converts, saves
     * and stops, and then the pending search runs.
     */
    private class myBaiDuLocationListener extends BaiduLocationClient.BDLocationListenerImpl
    {
        @Override
        public void onReceiveLocation(BDLocation location)
        {
            try
            {
                // Fixes that arrive with no pending search are ignored, including the caching done
                // in super.
                if (isLocationing)
                {
                    // Updates and saves the shared cache, which the next line reads back.
                    super.onReceiveLocation(location);
                    LocationStatus loc = BaiduLocationClient.getLocationInfo(mContext);

                    if (loc != null && BaiduLocationClient.Validate(loc))
                    {
                        PoiNearbySearchOption option = new PoiNearbySearchOption();
                        option.keyword(keyWord)
                                .pageCapacity(PAGE_SIZE)
                                .pageNum(page_num)
                                .location(new LatLng(loc.getLatitude(), loc.getLongitude()))
                                .radius(SEARCH_RADIUS)
                                .sortType(PoiSortType.distance_from_near_to_far);
                        mPoiSearch.searchNearby(option);
                    }
                    else
                    {
                        // A location that fails Validate ends the search with the network-error
                        // text and an empty list.
                        if (mListener != null)
                            mListener.searchFinish("网络错误", page_num, new ArrayList<AppPoiInfo>());
                        AppContext.showLog(String.format("【百度定位搜索】搜索结束，定位失败"));
                    }

                    // Clearing both fields after either outcome stops a later fix from repeating
                    // the search; the search option already holds the keyword.
                    keyWord = null;
                    isLocationing = false;
                }
            }
            catch (Exception ex)
            {
                BaseException.uploadException(ErrorInfo.KEY_72007, ex);
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation)
        {

        }
    }
}
