/*
 * Wraps the Baidu location SDK in static state shared by the whole process: one LocationClient,
 * the last known LocationStatus, and a UserHelper store that keeps it as JSON under
 * "user-loaction". registerLocationAndStart builds the client once, swaps in the caller's listener
 * and starts it. On a fix, BDLocationListenerImpl rebuilds locationInfo through Convert, saves it
 * and stops the client. getLocationInfo serves the in-memory copy and falls back to the saved
 * JSON. Failures are passed to BaseException.uploadException with one ErrorInfo key per operation
 * instead of being thrown.
 */
package com.obreto.netops.app.baiduapi;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.JsonHelper;
import com.obreto.netops.app.common.UserHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.LocationStatus;

public class BaiduLocationClient
{
    /**
     * Starts true and is set false by the listener after the first non-null fix; nothing here sets
     * it back.
     */
    private static boolean isFirstLoc = true;
    private static LocationClient mLocClient;
    private static UserHelper _userHelper = null;

    public static boolean isFirstLoc()
    {
        return isFirstLoc;
    }

    private static LocationStatus locationInfo = null;

    /**
     * Reads storage only while the cache is null; once it is set, the same object is returned.
     * Returns null if nothing was saved or reading threw, and the error is uploaded.
     */
    public static LocationStatus getLocationInfo(Context mContext)
    {
        if (locationInfo == null)
        {
            try
            {
                if (_userHelper == null)
                    _userHelper = new UserHelper(mContext);

                String loc = _userHelper.get("user-loaction");

                if (loc != null)
                    locationInfo = JsonHelper.jsonToObject(loc, LocationStatus.class);
            }
            catch (Exception ex)
            {
                BaseException.uploadException(ErrorInfo.KEY_72002, ex);
            }
        }
        return locationInfo;
    }

    /**
     * Writes through _userHelper, which registerLocationAndStart creates before any listener can
     * receive a fix.
     */
    private static void Convert(BDLocation bdlocation)
    {
        if (locationInfo == null)
            locationInfo = new LocationStatus();

        String addr;

        // If the street or the street number is null or empty, the SDK's full address string is
        // used; otherwise the two are joined with no separator, e.g. "Renmin Rd" and "8" give
        // "Renmin Rd8".
        if ((bdlocation.getStreet() == null || "".equals(bdlocation.getStreet()))
                || (bdlocation.getStreetNumber() == null || "".equals(bdlocation.getStreetNumber())))
            addr = bdlocation.getAddrStr();
        else
            addr = new StringBuilder(bdlocation.getStreet()).append(bdlocation.getStreetNumber()).toString();

        locationInfo.setAddrStr(addr);
        locationInfo.setCity(bdlocation.getCity());
        locationInfo.setCityCode(bdlocation.getCityCode());
        locationInfo.setCoorType(bdlocation.getCoorType());
        locationInfo.setCountry(bdlocation.getCountry());
        locationInfo.setCountryCode(bdlocation.getCountryCode());
        locationInfo.setDistrict(bdlocation.getDistrict());
        locationInfo.setFloor(bdlocation.getFloor());
        locationInfo.setNetWorkLocationType(bdlocation.getNetworkLocationType());
        locationInfo.setProvince(bdlocation.getProvince());
        locationInfo.setStreet(bdlocation.getStreet());
        locationInfo.setStreetNumber(bdlocation.getStreetNumber());
        locationInfo.setTime(bdlocation.getTime());
        locationInfo.setAltitude(bdlocation.getAltitude());
        locationInfo.setDirection(bdlocation.getDirection());
        locationInfo.setLatitude(bdlocation.getLatitude());
        locationInfo.setLocType(bdlocation.getLocType());
        locationInfo.setLongitude(bdlocation.getLongitude());
        locationInfo.setOperators(bdlocation.getOperators());
        locationInfo.setRadius(bdlocation.getRadius());
        locationInfo.setSatelliteNumber(bdlocation.getSatelliteNumber());
        locationInfo.setSpeed(bdlocation.getSpeed());

        // Saving after each fix is what lets getLocationInfo restore the location after the
        // in-memory cache is lost.
        _userHelper.save("user-loaction", JsonHelper.objectToJson(locationInfo));
    }

    private static BDLocationListener _listener = null;

    /**
     * Returns false for a null context or when setup throws. The option block runs only on first
     * use, so later calls reuse the same client and settings.
     */
    public static Boolean registerLocationAndStart(Context mContext, BDLocationListener listener)
    {
        try
        {
            if (mContext == null)
                return false;

            if (_userHelper == null)
                _userHelper = new UserHelper(mContext);

            if (mLocClient == null)
            {
                mLocClient = new LocationClient(mContext);
                LocationClientOption option = new LocationClientOption();
                option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
                option.setOpenGps(true);
                option.setIsNeedAddress(true);
                option.setCoorType("bd09ll");
                // 1000 * 60 * 30 = 1,800,000 ms, a 30-minute interval between periodic fixes.
                option.setScanSpan(1000 * 60 * 30);
                mLocClient.setLocOption(option);
            }

            // Only one listener stays registered, so an earlier caller stops receiving fixes.
            if (_listener != null)
                mLocClient.unRegisterLocationListener(_listener);

            _listener = listener;

            mLocClient.registerLocationListener(_listener);
            mLocClient.start();
            AppContext.showLog("【定位】开始定位");
        }
        catch (Exception ex)
        {
            BaseException.uploadException(ErrorInfo.KEY_72001, ex);
            return false;
        }

        return true;
    }

    public static void start()
    {
        if (mLocClient != null)
            mLocClient.start();
    }

    /**
     * Accepts a location only when province, city and district are all non-null and non-empty;
     * coordinates are not checked.
     */
    public static Boolean Validate(LocationStatus loc)
    {
        Boolean result;
        if (loc == null)
            result = false;
        else
        {
            String city = loc.getCity();
            String province = loc.getProvince();
            String district = loc.getDistrict();

            if (province != null && !province.isEmpty() && city != null && !city.isEmpty() && district != null && !district.isEmpty())
                result = true;
            else
                result = false;
        }

        return result;
    }

    /**
     * Returns 0 when no client exists or it is not started, -1 if the SDK call throws, and
     * otherwise the SDK's own return code.
     */
    public static int requestLocation()
    {
        int result = 0;

        try
        {
            if (mLocClient != null && mLocClient.isStarted())
                result = mLocClient.requestLocation();

        }
        catch (Exception ex)
        {
            result = -1;
            BaseException.uploadException(ErrorInfo.KEY_72004, ex);
        }
        return result;
    }

    public static int requestOfflineLocation()
    {
        int result = 0;

        try
        {
            if (mLocClient != null && mLocClient.isStarted())
                result = mLocClient.requestOfflineLocation();

        }
        catch (Exception ex)
        {
            result = -1;
            BaseException.uploadException(ErrorInfo.KEY_72005, ex);
        }
        return result;
    }

    public static void stop()
    {
        try
        {
            if (mLocClient != null)
                mLocClient.stop();
        }
        catch (Exception ex)
        {
            BaseException.uploadException(ErrorInfo.KEY_72006, ex);
        }
    }

    public static class BDLocationListenerImpl implements BDLocationListener
    {
        @Override
        public void onReceiveLocation(BDLocation location)
        {
            try
            {
                if (location == null)
                {
                    // no fix received, ask the client for another one
                    BaiduLocationClient.requestLocation();
                }
                else
                {
                    // Clearing the cache first makes Convert build a fresh object, so fields from
                    // an older fix are not carried over.
                    locationInfo = null;
                    Convert(location);
                    isFirstLoc = false;
                    // Stopping here makes each start deliver one fix; another fix needs start or
                    // registerLocationAndStart.
                    BaiduLocationClient.stop();
                    // Resolves to the instance hook below, not the static loader, because the
                    // nested class's own method of this name hides the outer one.
                    getLocationInfo(locationInfo);

                    if (locationInfo != null && BaiduLocationClient.Validate(locationInfo))
                        AppContext.showLog("【定位】定位结束，获取位置信息成功");
                    else
                        AppContext.showLog("【定位】定位结束，获取位置信息失败");
                }
            }
            catch (Exception ex)
            {
                // Subclasses get null through the hook when processing a fix threw.
                getLocationInfo(null);
                BaseException.uploadException(ErrorInfo.KEY_72003, ex);
            }
        }

        public void onReceivePoi(BDLocation poiLocation)
        {

        }

        /**
         * Empty hook that subclasses override to receive the new location.
         */
        public void getLocationInfo(LocationStatus location)
        {

        }

    }

}
