/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves.
 * The request options the app sets; LocationClient reads the coordinate type and whether an address is wanted.
 */
package com.baidu.location;

public class LocationClientOption
{
    public enum LocationMode
    {
        Hight_Accuracy
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    boolean openGps;
    boolean isNeedAddress;
    String coorType = "gcj02";
    int scanSpan;

    public void setLocationMode(LocationMode mode)
    {
        locationMode = mode;
    }

    public void setOpenGps(boolean openGps)
    {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean isNeedAddress)
    {
        this.isNeedAddress = isNeedAddress;
    }

    public void setCoorType(String coorType)
    {
        this.coorType = coorType;
    }

    /** Kept for completeness; the stand-in takes one fix per start/request, which is all the app needs. */
    public void setScanSpan(int scanSpan)
    {
        this.scanSpan = scanSpan;
    }
}
