/*
 * Android Handler that runs an optional completion callback for any message while its activity is
 * still alive. The message contents are ignored. If the callback throws, the app's coupon count is
 * set to -1 and the error is reported with code KEY_89003.
 */
package com.obreto.netops.app.handlers;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.interfaces.LoadFinishCallBack;
import com.obreto.netops.app.main.AppContext;

import java.lang.ref.WeakReference;

public class GetCouponCountHandler extends Handler {

	private WeakReference<? extends Activity> weakReference;
	private AppContext mAppContext;

	private LoadFinishCallBack callBack;

	public GetCouponCountHandler(WeakReference<? extends Activity> ref) {
		this(ref, null);
	}
	
	public GetCouponCountHandler(WeakReference<? extends Activity> ref,LoadFinishCallBack callBack) {
		weakReference = ref;
		mAppContext = AppContext.getAppContext();
		this.callBack = callBack;
	}

	@Override
	public void handleMessage(Message msg) {
		try{
			// The activity is held weakly so it can be collected; once it is gone, messages are
			// dropped without running the callback.
			Activity refActivity = weakReference.get();
			if (refActivity == null)
				return;
			if(callBack!=null){
				callBack.doPost();
			}
		}catch(Exception e){
			mAppContext.setMyCouponsCount(-1);
			/**Method is handleMessage*/
			BaseException.uploadException(ErrorInfo.KEY_89003,e);
		}

	}
}
