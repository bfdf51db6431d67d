/*
 * Logs a user in by mobile number and password on a background thread and reports the outcome to
 * the caller's Handler. dowork URL-encodes the password, calls UserClient.loginByMobile, and sends
 * exactly one message: what 1013 with the User, or what -1 with an exception; isRun is true only
 * while dowork is working.
 */
package com.obreto.netops.app.thread;

import android.os.Handler;
import android.os.Message;

import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.exception.AndRunException;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.logic.UserClient;
import com.obreto.netops.app.model.User;

import java.net.URLEncoder;

public class LoginByMobileThread extends Thread {

	public static final int whatTag = 1013;
	public static final int whatFail = -1;

	private Handler mHandler = null;
	private Boolean isRun = false;

	private String _mobile = null;
	private String _password = null;

	public LoginByMobileThread(String mobile,String password, Handler handler) {

		mHandler = handler;
		_mobile = mobile;
		_password = password;

	}


	public Boolean getIsRun() {
		return isRun;
	}

	@Override
	public void run() {
		dowork();
	}

	public void dowork(){
		isRun = true;

		Message msg = mHandler.obtainMessage();
		try {
			//转码
			_password = URLEncoder.encode(_password, "utf-8");
			User res = UserClient.loginByMobile(_mobile, _password);

			msg.what = whatTag;
			msg.obj = res;
		} catch (BaseException e) {
			msg.what = whatFail;
			msg.obj = e;
		} catch (Exception e) {
			msg.what = whatFail;
			msg.obj = AndRunException.newInstance(ErrorInfo.KEY_40001,  e);
		}

		mHandler.sendMessage(msg);
		isRun = false;
	}
}
