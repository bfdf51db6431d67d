/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves.
 * The location listener the app registers on LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener
{
    void onReceiveLocation(BDLocation location);
}
