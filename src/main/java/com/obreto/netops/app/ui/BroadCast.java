package com.obreto.netops.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 广播监听类<br>
 */
public class BroadCast extends BroadcastReceiver {

	/**
	 * 接收到广播后操作（目前不做处理）<br>
	 * @param context
	 * @param intent
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
