/*
 * Fetches the user's coupon count on a worker thread, stores it in the shared AppContext, and then
 * optionally notifies a handler. The count is written to AppContext before the message is sent, so
 * a receiver can read the new value there as well as from obj.
 */
package com.obreto.netops.app.thread;

import android.os.Handler;
import android.os.Message;

import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.AndRunException;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.logic.CouponClient;
import com.obreto.netops.app.main.AppContext;

/**
 * 获取我的红包个数, 结果存入AppContext.setMyCouponsCount(失败为-1).
 * handler可为null; 不为null时发送39(obj为个数)或40(obj为BaseException).
 */
public class GetCouponCountThread implements Runnable {

	private Handler mHandler;

	public GetCouponCountThread(Handler mHandler) {
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		AppContext mAppContext = AppContext.getAppContext();
		// The message is obtained only when a handler exists. With a null handler, the caller only
		// wants AppContext updated.
		Message msg = mHandler == null ? null : mHandler.obtainMessage();
		BaseException ex = null;
		// -1 is the failure value. It is kept in count until the client call returns normally.
		int count = -1;
		try {
			count = CouponClient.getUserCouponsCount();
		} catch (BaseException e) {
			ex = e;
		} catch (Exception e) {
			ex = AndRunException.newInstance(ErrorInfo.KEY_40019, e);
		}
		// Any failure stores -1, whatever count holds at that point.
		mAppContext.setMyCouponsCount(ex == null ? count : -1);
		if (mHandler != null) {
			if (ex == null) {
				msg.what = UIHelper.LOAD_COUPON_COUNT_SUCCESS;
				// count is autoboxed to an Integer because obj takes an Object.
				msg.obj = count;
			} else {
				msg.what = UIHelper.LOAD_COUPON_COUNT_FAILED;
				msg.obj = ex;
			}
			mHandler.sendMessage(msg);
		}
	}
}
