/*
 * Asks the server to send an SMS verification code to a mobile number on a background thread, then
 * posts the returned MobileCode to a Handler. Success is what 1011; failure is what -1 with a
 * BaseException or an AndRunException wrapping KEY_40004.
 */
package com.obreto.netops.app.thread;

import android.os.Handler;
import android.os.Message;

import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.exception.AndRunException;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.logic.UserClient;
import com.obreto.netops.app.model.MobileCode;

/**
 * 获取手机验证码线程
 *
 */
public class SentMobileCodeThread extends Thread {

	public static int whatTag = 1011;
	public static int whatFail = -1;

	private Handler mCodeHandler = null;
	/**
	 * True from the start of dowork until its message has been sent.
	 */
	private Boolean isRun = false;

	private String _mobile = null;
	private String _codetype = null;

	public SentMobileCodeThread(String mobile, String codeType, Handler handler){
		mCodeHandler = handler;
		_codetype = codeType;
		_mobile = mobile;
	}

	public Boolean getIsRun() {
		return isRun;
	}

	@Override
	public void run(){
		dowork();
	}

	public void dowork(){
		isRun = true;

		Message msg = mCodeHandler.obtainMessage();
		try {
			// The second argument is fixed to "APP" for every request; only the number and code
			// type vary per instance.
			MobileCode res = UserClient.sendMobileCode(_mobile, "APP", _codetype);

			msg.what = whatTag;
			msg.obj = res;
		} catch (BaseException e) {
			msg.what = whatFail;
			msg.obj = e;
		} catch (Exception e) {
			msg.what = whatFail;
			msg.obj = AndRunException.newInstance(ErrorInfo.KEY_40004,  e);
		}

		mCodeHandler.sendMessage(msg);
		isRun = false;
	}
}
