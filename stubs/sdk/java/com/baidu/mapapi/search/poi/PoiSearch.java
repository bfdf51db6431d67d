/*
 * Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), whose map server can't be had.
 * A small working replacement: searchNearby looks the keyword up (in name, address or tag) among the places of
 * the class-path data file poi.json (stubs/sdk/data), keeps those within the radius, nearest first, and answers
 * one page (pageCapacity/pageNum) later on the main looper through OnGetPoiSearchResultListener.onGetPoiResult;
 * RESULT_NOT_FOUND when the page is empty.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Answers nearby place searches from a class-path file rather than from the Baidu map server,
 * unlike the real SDK. Reading, filtering, sorting and paging all run at once on the thread that
 * calls searchNearby. Only the listener call waits for the main looper, and it is dropped if
 * destroy ran in between.
 */
public class PoiSearch
{
    private static final String DATA_FILE = "poi.json";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener mListener;
    private boolean mDestroyed;

    private PoiSearch()
    {
    }

    public static PoiSearch newInstance()
    {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener)
    {
        mListener = listener;
    }

    public void destroy()
    {
        mDestroyed = true;
        mListener = null;
    }

    public boolean searchNearby(final PoiNearbySearchOption option)
    {
        if (mDestroyed || option == null || option.location == null || option.keyword == null)
            return false;

        final PoiResult result = search(option);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!mDestroyed && mListener != null)
                    mListener.onGetPoiResult(result);
            }
        });
        return true;
    }

    private PoiResult search(PoiNearbySearchOption option)
    {
        PoiResult result = new PoiResult();
        result.currentPageNum = option.pageNum;
        try
        {
            final LatLng center = option.location;
            JSONArray places = readPlaces();
            List<PoiInfo> found = new ArrayList<PoiInfo>();
            for (int i = 0; i < places.length(); i++)
            {
                JSONObject p = places.getJSONObject(i);
                String name = p.optString("name");
                String address = p.optString("address");
                String tag = p.optString("tag");
                if (!(name.contains(option.keyword) || address.contains(option.keyword) || tag.contains(option.keyword)))
                    continue;
                LatLng location = new LatLng(p.getDouble("lat"), p.getDouble("lng"));
                if (distance(center, location) > option.radius)
                    continue;
                PoiInfo info = new PoiInfo();
                info.uid = p.optString("uid");
                info.name = name;
                info.address = address;
                info.city = p.optString("city");
                info.phoneNum = p.optString("phone");
                info.postCode = p.optString("postCode");
                info.type = PoiInfo.POITYPE.valueOf(p.optString("type", "POINT"));
                info.location = location;
                info.hasCaterDetails = p.optBoolean("hasCaterDetails");
                found.add(info);
            }
            Collections.sort(found, new Comparator<PoiInfo>()
            {
                @Override
                public int compare(PoiInfo a, PoiInfo b)
                {
                    return Double.compare(distance(center, a.location), distance(center, b.location));
                }
            });
            int from = option.pageNum * option.pageCapacity;
            int to = Math.min(found.size(), from + option.pageCapacity);
            if (from < to)
                result.allPoi = new ArrayList<PoiInfo>(found.subList(from, to));
            else
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        catch (Exception e)
        {
            // Any failure reading or parsing the data file, including an unknown "type" value, is
            // reported as NETWORK_ERROR, though this stub makes no network call.
            result.error = SearchResult.ERRORNO.NETWORK_ERROR;
        }
        return result;
    }

    private static JSONArray readPlaces() throws Exception
    {
        InputStream in = PoiSearch.class.getClassLoader().getResourceAsStream(DATA_FILE);
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            return new JSONArray(out.toString("UTF-8"));
        }
        finally
        {
            in.close();
        }
    }

    /** Great-circle distance in metres. */
    private static double distance(LatLng a, LatLng b)
    {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
