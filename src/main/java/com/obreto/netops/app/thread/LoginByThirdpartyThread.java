/*
 * Logs in with identity data from a third-party platform on a background thread, stores the
 * resulting User on the shared AppContext, and reports to the given Handler. Instances come only
 * from newInstance, which logs the login type. run then calls UserClient.loginByThirdparty, fills
 * in fields the server left blank from the platform data, and sends what 1015 with the User or
 * what -1 with an exception.
 */
package com.obreto.netops.app.thread;

import android.os.Handler;
import android.os.Message;

import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.StringHelper;
import com.obreto.netops.app.exception.AndRunException;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.logic.UserClient;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.User;

/**
 * 根据第三方登陆平台信息自动登录
 */
public class LoginByThirdpartyThread extends Thread {

	public static final int whatTag = 1015;
	public static final int whatTagFail = -1;

	public static final int WHAT_GET_PLAT = 3;

	private Handler mCodeHandler = null;

	private String _loginType = null;
	private String _openId = null;
	private String _userName = null;
	private String _accessToken = null;
	private String _picture = null;

	private LoginByThirdpartyThread(String loginType, String openId, String userName, String accessToken ,String picture, Handler handler){
		mCodeHandler = handler;
		_loginType = loginType;
		_openId = openId;
		_userName = userName;
		_accessToken = accessToken;
		_picture = picture;
	}

	/**
	 * 构造实例
	 * @param loginType 登录类型
	 * @return 实例
	 */
	public static LoginByThirdpartyThread newInstance(String loginType, String openId, String userName, String accessToken ,String picture, Handler handler){
		// loginType must be non-null here, since calling toString on null throws before any thread
		// is built.
		AppContext.showLog("LoginByThirdpartyThread newInstance " + loginType.toString());
		return new LoginByThirdpartyThread(loginType, openId, userName, accessToken, picture, handler);
	}


	@Override
	public void run(){
		AppContext.showLog("LoginByThirdpartyThread run " + _loginType.toString());
		Message msg = mCodeHandler.obtainMessage();
		try {
			// The picture is not sent to the server; it is used below only as a fallback avatar.
			User res = UserClient.loginByThirdparty(_loginType, _openId, _userName, _accessToken);
			//成功 记录信息
			res.setOpenId(_openId);
			res.setAccessToken(_accessToken);
			res.setLoginType(_loginType);
			//添加用户名和头像
			if(res.getUserName() == null || StringHelper.isEmpty(res.getUserName()))
				res.setUserName(_userName);
			if(res.getPicPath() == null || StringHelper.isEmpty(res.getPicPath()))
				res.setPicPath(_picture);

			//注册用户信息
			AppContext.getAppContext().setUser(res);

			msg.what = whatTag;
			msg.obj = res;

		} catch (BaseException e) {
			msg.what = whatTagFail;
			msg.obj = e;
		} catch (Exception e) {
			msg.what = whatTagFail;
			msg.obj = AndRunException.newInstance(ErrorInfo.KEY_40002,  e);
		}

		mCodeHandler.sendMessage(msg);
	}
}
