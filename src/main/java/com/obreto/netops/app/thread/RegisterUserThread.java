/*
 * Registers a new user from mobile number, SMS code and password on a background thread and posts
 * the result to a Handler. dowork calls UserClient.registerUser and sends what 1012 with the User,
 * or what -1 with a BaseException as thrown or any other exception wrapped under KEY_40003; isRun
 * stays true from the start of dowork until the message is sent.
 */
package com.obreto.netops.app.thread;

import android.os.Handler;
import android.os.Message;

import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.exception.AndRunException;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.logic.UserClient;
import com.obreto.netops.app.model.User;

public class RegisterUserThread extends Thread {

	public static int whatTag = 1012;
	public static int whatTagFail = -1;

	private Handler mCodeHandler = null;
	/**
	 * Lets callers poll through getIsRun whether dowork is in progress.
	 */
	private Boolean isRun = false;

	private String _mobile = null;
	private String _mobileCode = null;
	private String _password = null;

	public RegisterUserThread(String mobile, String mobleCode, String password, Handler handler){
		mCodeHandler = handler;
		_mobile = mobile;
		_mobileCode = mobleCode;
		_password = password;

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
			// The password is passed as given, without the URL encoding the mobile login applies.
			User res = UserClient.registerUser(_mobile, _mobileCode, _password);

			msg.what = whatTag;
			msg.obj = res;
		} catch (BaseException e) {
			msg.what = whatTagFail;
			msg.obj = e;
		} catch (Exception e) {
			msg.what = whatTagFail;
			msg.obj = AndRunException.newInstance(ErrorInfo.KEY_40003,  e);
		}

		mCodeHandler.sendMessage(msg);
		isRun = false;
	}
}
