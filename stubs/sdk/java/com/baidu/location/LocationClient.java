/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves; it stands for the
 * device's positioning. A fix is taken from settings (system properties), by default a point in Hangzhou
 * near the replacement server's shops:
 *   baidu.location.lat (30.2741), baidu.location.lng (120.1551), baidu.location.province, baidu.location.city,
 *   baidu.location.cityCode, baidu.location.district, baidu.location.street, baidu.location.streetNumber.
 * As with the real SDK, start() and requestLocation() answer later, on the main looper, through the registered
 * listeners; one fix per start or request.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient
{
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    public LocationClient(Context context)
    {
    }

    public void setLocOption(LocationClientOption option)
    {
        if (option != null)
            mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener)
    {
        if (listener != null && !mListeners.contains(listener))
            mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener)
    {
        mListeners.remove(listener);
    }

    public void start()
    {
        if (!mStarted)
        {
            mStarted = true;
            postFix();
        }
    }

    public void stop()
    {
        mStarted = false;
    }

    public boolean isStarted()
    {
        return mStarted;
    }

    /** 0: request sent; 1: client not started (as the real SDK answers). */
    public int requestLocation()
    {
        if (!mStarted)
            return 1;
        postFix();
        return 0;
    }

    public int requestOfflineLocation()
    {
        return requestLocation();
    }

    private void postFix()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // a stopped client delivers nothing, like the real service
                if (!mStarted)
                    return;
                BDLocation location = takeFix();
                // Iterates over a copy, so a listener may unregister during delivery without a
                // ConcurrentModificationException.
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners))
                    listener.onReceiveLocation(location);
            }
        });
    }

    private BDLocation takeFix()
    {
        BDLocation l = new BDLocation();
        l.locType = BDLocation.TypeNetWorkLocation;
        // A non-numeric property throws NumberFormatException inside the posted task, on the main
        // looper.
        l.latitude = Double.parseDouble(System.getProperty("baidu.location.lat", "30.2741"));
        l.longitude = Double.parseDouble(System.getProperty("baidu.location.lng", "120.1551"));
        l.coorType = mOption.coorType;
        l.radius = 40f;
        l.networkLocationType = "wf";
        l.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        if (mOption.isNeedAddress)
        {
            l.country = "中国";
            l.countryCode = "0";
            l.province = System.getProperty("baidu.location.province", "浙江省");
            l.city = System.getProperty("baidu.location.city", "杭州市");
            l.cityCode = System.getProperty("baidu.location.cityCode", "179");
            l.district = System.getProperty("baidu.location.district", "西湖区");
            l.street = System.getProperty("baidu.location.street", "环城西路");
            l.streetNumber = System.getProperty("baidu.location.streetNumber", "28号");
            l.addrStr = l.province + l.city + l.district + l.street + l.streetNumber;
        }
        return l;
    }
}
