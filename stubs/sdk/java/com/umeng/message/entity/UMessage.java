/*
 * Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves. One pushed message.
 * display_type "custom" is a custom message, anything else a notification; after_open "go_custom" sends a
 * notification click to dealWithCustomAction, anything else opens the app.
 */
package com.umeng.message.entity;

public class UMessage
{
    public String display_type;
    public String after_open;
    public int builder_id;
    public String title;
    public String text;
    public String custom;
}
