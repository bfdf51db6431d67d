/*
 * Opens the phone dialer with a number filled in.
 */
package com.obreto.netops.app.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 系统功能工具类
 */
public class SystemHelper {

	/**
	 * 打开拨号界面并填入号码(不直接拨出)
	 */
	public static void callPhone(Context context, String number) {
		// ACTION_DIAL only shows the number, so unlike ACTION_CALL it needs no call permission.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		context.startActivity(intent);
	}
}
