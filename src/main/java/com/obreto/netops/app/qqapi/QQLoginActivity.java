/*
 * Runs a QQ sign-in as a short-lived screen and hands the result to the app's own third-party
 * login. onCreate builds the Tencent client and starts qqLogin; the QQ result comes back through
 * onActivityResult into BaseUiListener. That listener stores the token and openid, then
 * updateUserInfo fetches the profile, saves the avatar URL and starts a LoginByThirdpartyThread.
 * Every outcome, whether failure, cancel or the thread's reply, is posted to QQLoginHandler, which
 * closes the loading dialog and then shows a toast and finishes, or records the login and calls
 * loginAfter. finish is overridden so closing the screen always tries to log the QQ session out
 * first.
 */
package com.obreto.netops.app.qqapi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.common.UmengHelper;
import com.obreto.netops.app.common.UserHelper;
import com.obreto.netops.app.exception.AndRunException;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.PlatformAuthModel;
import com.obreto.netops.app.thread.LoginByThirdpartyThread;
import com.obreto.netops.app.ui.BaseActivity;
import com.obreto.netops.app.widget.AppLoadingDataDialog;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class QQLoginActivity extends BaseActivity {

	/**
	 * Built in onCreate from the id of the QQ PlatformAuthModel; it stays null if that setup
	 * throws, which logout checks for.
	 */
	public Tencent mTencent; // 腾讯qq实例
	/**
	 * Permission scope passed to both login and loginServerSide.
	 */
	private String LoginScope = "all"; // 授权范围
	private AppLoadingDataDialog mDialog; // 对话框
	private UserInfo mInfo; // qq相关信息
	private BaseUiListener loginListener; // qq登录回调
	private LoginByThirdpartyThread mLoginThread; // 登录线程
	private AppContext mAppContext; // 上下文
	/**
	 * The single channel that all login and profile callbacks use to report back; QQLoginHandler
	 * reads the what codes below.
	 */
	private Handler mqqloginHandler; // qq登录回调handler
	/**
	 * Carries a BaseException in obj; the handler toasts its message and finishes.
	 */
	private final static int WHAT_LOAD_FAIL = 273; // 读取异常
	/**
	 * Carries a plain text tip in obj; the handler toasts it when it is non-empty and finishes.
	 */
	private final static int WHAT_LOAD_FAIL_TIP = 274; // 读取提示

	private UserHelper userHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppContext.showLog("QQLoginActivity onCreate");
		super.onCreate(savedInstanceState);
		// Any failure while building the client, helpers or dialog is uploaded under KEY_35001 and
		// closes the screen before login starts.
		try {
			// 创建qq实例
			PlatformAuthModel qq = AppContext.getAppContext()
					.getPlatformAuthModel(ConstantHelper.PlatformAuthType.QQ);
			mAppContext = AppContext.getAppContext();
			mTencent = Tencent.createInstance(qq.getId(), mAppContext);
			userHelper = new UserHelper(this);
			// 创建handler、listener
			mqqloginHandler = new QQLoginHandler(this);
			loginListener = new BaseUiListener();
			// 创建对话框
			mDialog = AppLoadingDataDialog.newInstance(this);
			// 调用qq登录
			qqLogin();
		} catch (Exception e) {
			BaseException.uploadException(ErrorInfo.KEY_35001, e);
			finish();
		}
	}

	@Override
	public void onResume() {
		AppContext.showLog("QQLoginActivity onResume");
		super.onResume();
		MobclickAgent.onPageStart("QQloginActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		AppContext.showLog("QQLoginActivity onPause");
		super.onPause();
		MobclickAgent.onPageEnd("QQloginActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * 关闭前先注销QQ
	 */
	@Override
	public void finish() {
		AppContext.showLog("QQLoginActivity finish");
		// QQ退出
		logout();
		super.finish();
	}

	/**
	 * qq登录
	 */
	private void qqLogin() {
		try {
			// With no valid session a normal login is started; with one, the old session is
			// dropped first and loginServerSide is used instead.
			boolean isLogin = mTencent.isSessionValid(); // 判断是否登录
			AppContext.showLog("【QQLoginActivity】 mTencent.isSessionValid : "
					+ isLogin);
			if (!isLogin) {
				// 如果未登录，登录
				mTencent.login(QQLoginActivity.this, LoginScope,
						loginListener);
			}else{
				// 已登录时先注销，再以服务端方式登录
				mTencent.logout(QQLoginActivity.this);
				mTencent.loginServerSide(QQLoginActivity.this, LoginScope,
						loginListener);
			}
		} catch (Exception e) {
			BaseException.uploadException(ErrorInfo.KEY_35002, e);
			finish();
		}
	}

	/**
	 * 初始化openID和TOKEN
	 */
	public void initOpenidAndToken(JSONObject jsonObject) {
		// getString throws if any of the three keys is missing; that is reported as WHAT_LOAD_FAIL
		// with KEY_35004 rather than as a tip.
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			AppContext.showLog("【QQLoginActivity】 token isEmpty :" + TextUtils.isEmpty(token) + " ; openId : "
					+ openId + " ; expires : " + expires);
			if (!(TextUtils.isEmpty(token) || TextUtils.isEmpty(expires) || TextUtils
					.isEmpty(openId))) {
				// 设置access_token、有效期、openId
				mTencent.setAccessToken(token, expires);
				// The token is set both on the client and on its QQToken, because updateUserInfo
				// later builds UserInfo from getQQToken().
				mTencent.getQQToken().setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			} else {
				// 反馈信息异常
				Message msg = mqqloginHandler.obtainMessage();
				msg.what = WHAT_LOAD_FAIL_TIP;
				msg.obj = "QQ反馈信息异常，已取消";
				mqqloginHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			// 捕获异常
			Message msg = mqqloginHandler.obtainMessage();
			msg.what = WHAT_LOAD_FAIL;
			msg.obj = AndRunException.newInstance(ErrorInfo.KEY_35004, e);
			mqqloginHandler.sendMessage(msg);
		}
	}

	/**
	 * 获取QQ用户信息
	 */
	private void updateUserInfo() {
		try {
			// Does nothing when there is no valid session, so the profile request and the login
			// thread depend on the token having been stored.
			if (mTencent != null && mTencent.isSessionValid()) {
				IUiListener listener = new IUiListener() {

					public void onError(UiError e) {
						AppContext
								.showLog("QQLoginActivity getUserInfoListener onError");
						AppContext.showLog("errorCode : " + e.errorCode
								+ " ; errorMessage : " + e.errorMessage
								+ " ; errorDetail : " + e.errorDetail);
						Message msg = mqqloginHandler.obtainMessage();
						msg.what = WHAT_LOAD_FAIL_TIP;
						msg.obj = e.errorMessage;
						mqqloginHandler.sendMessage(msg);
					}

					public void onComplete(final Object response) {
						try {
							AppContext
									.showLog("QQLoginActivity getUserInfoListener onComplete");
							// A null profile reply is treated like a cancel: a tip is posted and
							// the screen closes.
							if (response == null) {
								Message msg = mqqloginHandler.obtainMessage();
								msg.what = WHAT_LOAD_FAIL_TIP;
								msg.obj = "读取信息失败";
								mqqloginHandler.sendMessage(msg);
							} else {
								JSONObject json = (JSONObject) response;
								AppContext.showLog("QQ onComplete response： "
										+ json.toString());
								if (json != null) {
									String openid = mTencent.getOpenId();
									// Falls back to "qq" plus the openid when no nickname comes
									// back; openid "ABC" gives the name "qqABC".
									String userName = "qq" + openid;
									if (json.has("nickname")) {
										userName = json.getString("nickname");
									}
									String accessToken = mTencent
											.getAccessToken();
									String figureUrl = null;
									// Prefers figureurl_qq_2 and otherwise reads figureurl; if
									// neither key exists getString throws, and the catch below
									// reports KEY_35009.
									if (json.has("figureurl_qq_2")) {
										figureUrl = json
												.getString("figureurl_qq_2");
									} else {
										figureUrl = json.getString("figureurl");
									}
									userHelper.save("user-pic",
											figureUrl);
									// 开启登录线程
									if (mLoginThread == null) {
										mLoginThread = LoginByThirdpartyThread
												.newInstance("qq",openid, userName, accessToken,
														figureUrl,
														mqqloginHandler);
										mLoginThread.start();
									}
								}
							}
						} catch (Exception e) {
							// 捕获异常
							Message msg = mqqloginHandler.obtainMessage();
							msg.what = WHAT_LOAD_FAIL;
							msg.obj = AndRunException.newInstance(
									ErrorInfo.KEY_35009, e);
							mqqloginHandler.sendMessage(msg);
						}
					}

					public void onCancel() {
						AppContext
								.showLog("QQLoginActivity getUserInfoListener onCancel");
						Message msg = mqqloginHandler.obtainMessage();
						msg.what = WHAT_LOAD_FAIL_TIP;
						msg.obj = "已取消";
						mqqloginHandler.sendMessage(msg);
					}

				};
				AppContext
						.showLog("【QQLoginActivity】 getUserInfo mTencent.getQQToken().getAccessToken() isEmpty : "
								+ TextUtils.isEmpty(mTencent.getQQToken().getAccessToken()));
				AppContext
						.showLog("【QQLoginActivity】 getUserInfo mTencent.getAccessToken() isEmpty : "
								+ TextUtils.isEmpty(mTencent.getAccessToken()));
				// The profile request uses the QQToken filled in by initOpenidAndToken; its answer
				// arrives in the listener above.
				mInfo = new UserInfo(this, mTencent.getQQToken());
				mInfo.getUserInfo(listener);
			}
		} catch (Exception e) {
			// 捕获异常
			Message msg = mqqloginHandler.obtainMessage();
			msg.what = WHAT_LOAD_FAIL;
			msg.obj = AndRunException.newInstance(ErrorInfo.KEY_35008, e);
			mqqloginHandler.sendMessage(msg);
		}
	}

	/**
	 * 注销
	 */
	private void logout() {
		try {
			if (mTencent != null && mTencent.isSessionValid()) {
				mTencent.logout(this);
			}
		} catch (Exception e) {
			BaseException.uploadException(ErrorInfo.KEY_35006, e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			AppContext.showLog("【QQLoginActivity】 onActivityResult : "
					+ requestCode + " ; resultCode : " + resultCode);
			// Only this request and result code pair is passed to the Tencent SDK; any other
			// result goes only to the superclass.
			if (requestCode == 10100
					&& resultCode == 10101) {
				Tencent.handleResultData(data, loginListener);
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			BaseException.uploadException(ErrorInfo.KEY_35003, e);
			finish();
		}
	}

	/**
	 * 
	 * @Description QQ登录回调
	 */
	private class BaseUiListener implements IUiListener {

		public void onComplete(Object response) {
			try {
				AppContext.showLog("QQLoginActivity loginListener onComplete");
				if (response == null) {
					Message msg = mqqloginHandler.obtainMessage();
					msg.what = WHAT_LOAD_FAIL_TIP;
					msg.obj = "QQ反馈信息异常，已取消";
					mqqloginHandler.sendMessage(msg);
				} else {
					JSONObject jsonResponse = (JSONObject) response;
					// An empty JSON object means QQ returned no credentials, so it is handled like
					// a null reply.
					if (null != jsonResponse && jsonResponse.length() == 0) {
						Message msg = mqqloginHandler.obtainMessage();
						msg.what = WHAT_LOAD_FAIL_TIP;
						msg.obj = "QQ反馈信息异常，已取消";
						mqqloginHandler.sendMessage(msg);
					} else {
						// 打开对话框
						if (!mDialog.isShowing()) {
							mDialog.show();
						}
						// 初始化openID和TOKEN,获取用户信息
						initOpenidAndToken((JSONObject) response);
						updateUserInfo();
					}
				}
			} catch (Exception e) {
				// 捕获异常
				Message msg = mqqloginHandler.obtainMessage();
				msg.what = WHAT_LOAD_FAIL;
				msg.obj = AndRunException.newInstance(ErrorInfo.KEY_35005, e);
				mqqloginHandler.sendMessage(msg);
			}
		}

		public void onError(UiError e) {
			AppContext.showLog("QQLoginActivity loginListener onError");
			AppContext.showLog("errorCode : " + e.errorCode
					+ " ; errorMessage : " + e.errorMessage
					+ " ; errorDetail : " + e.errorDetail);
			Message msg = mqqloginHandler.obtainMessage();
			msg.what = WHAT_LOAD_FAIL_TIP;
			msg.obj = e.errorMessage;
			mqqloginHandler.sendMessage(msg);
		}

		public void onCancel() {
			AppContext.showLog("QQLoginActivity loginListener onCancel");
			Message msg = mqqloginHandler.obtainMessage();
			msg.what = WHAT_LOAD_FAIL_TIP;
			msg.obj = "已取消";
			mqqloginHandler.sendMessage(msg);
		}
	}

	/**
	 * 
	 * @ClassName QQLoginHandler
	 * @Description qq登录和获取用信息Handler
	 */
	@SuppressLint("HandlerLeak")
	private class QQLoginHandler extends Handler {

		/**
		 * Held weakly so that a message that arrives late does nothing when the activity has
		 * already been collected.
		 */
		private WeakReference<QQLoginActivity> weakReference;

		protected QQLoginHandler(QQLoginActivity activity) {
			weakReference = new WeakReference<QQLoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				QQLoginActivity qq = weakReference.get();
				if (qq != null) {
					// 关闭对话框
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
					switch (msg.what) {
					case WHAT_LOAD_FAIL_TIP:
						// 提示信息
						if (null != msg.obj && !"".equals(msg.obj + "")) {
							UIHelper.ToastMessage(QQLoginActivity.this,
									msg.obj + "");
						}
						finish();
						break;
					case WHAT_LOAD_FAIL:
						// 捕获异常
						if (null != msg.obj) {
							BaseException le = (BaseException) msg.obj;
							UIHelper.ToastMessage(QQLoginActivity.this,
									le.getErrorMessage());
						}
						finish();
						break;
					// On success the screen is not finished here; the login event is recorded and
					// loginAfter continues the flow.
					case LoginByThirdpartyThread.whatTag:
						// 登录成功
						// umeng统计-登录
						UmengHelper umengHelper = UmengHelper
								.getInstance(QQLoginActivity.this);
						umengHelper
								.onEventUpload(UmengHelper.EventTypeId.loginByQQ);
						loginAfter(QQLoginActivity.this);
						break;
					// The thread's failure reply carries a BaseException whose message is shown
					// before the screen closes.
					case LoginByThirdpartyThread.whatTagFail:
						// 处理异常
						BaseException be = (BaseException) msg.obj;
						UIHelper.ToastMessage(QQLoginActivity.this,
								be.getErrorMessage());
						finish();
					}
				}
			} catch (Exception e) {
				// Any error while handling a message is uploaded under KEY_35010, the text that
				// uploadException returns is shown as a toast, and the screen closes.
				String meg = BaseException.uploadException(
						ErrorInfo.KEY_35010, e);
				UIHelper.ToastMessage(QQLoginActivity.this, meg);
				finish();
			}
		}
	}
}
