/*
 * Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves.
 */
package com.umeng.message;

public interface IUmengRegisterCallback
{
    void onRegistered(String registrationId);
}
