/*
 * Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves.
 */
package com.umeng.message;

public interface IUmengUnregisterCallback
{
    void onUnregistered(String registrationId);
}
