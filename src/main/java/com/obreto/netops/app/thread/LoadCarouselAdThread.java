/*
 * Fetches the carousel ad images on a worker thread and posts them to the handler. One message is
 * obtained up front. On success the result goes into the message's data Bundle. On failure the
 * exception goes into obj: a BaseException as thrown, anything else wrapped by AndRunException
 * under this thread's ErrorInfo key.
 */
package com.obreto.netops.app.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.AndRunException;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.logic.ShopClient;
import com.obreto.netops.app.model.ImageInfoList;

/**
 * 加载轮播广告: 成功发送19(Bundle中CAROUSE_IMAGE_KEY为ImageInfoList), 失败发送20(obj为BaseException).
 */
public class LoadCarouselAdThread implements Runnable {

	private Handler mHandler;

	public LoadCarouselAdThread(Handler mHandler) {
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		Message msg = mHandler.obtainMessage();
		try {
			// A null result is still reported as success, and the Bundle then holds null under the
			// key.
			ImageInfoList result = ShopClient.getCarouselImg();
			msg.what = UIHelper.LOAD_CAROUSEL_AD_SUCCESS;
			Bundle arg = new Bundle();
			arg.putSerializable(UIHelper.CAROUSE_IMAGE_KEY, result);
			msg.setData(arg);
		} catch (BaseException e) {
			msg.what = UIHelper.LOAD_CAROUSEL_AD_FAILED;
			msg.obj = e;
		} catch (Exception e) {
			msg.what = UIHelper.LOAD_CAROUSEL_AD_FAILED;
			msg.obj = AndRunException.newInstance(ErrorInfo.KEY_40008, e);
		}
		mHandler.sendMessage(msg);
	}
}
