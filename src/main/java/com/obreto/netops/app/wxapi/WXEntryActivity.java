/*
 * Acts as both sender and receiver of WeChat SDK calls. onCreate registers the app with the
 * platform id, takes the one-shot listener from AppContext and lets it issue its request, then
 * passes its intent to the SDK, which calls back onReq or onResp. A successful login answer runs
 * two chained asynchronous GETs, from code to token and openid and then to user info, saving each
 * JSON through UserHelper before the third-party login thread starts. Outcomes other than a
 * finished share are posted as Messages to WxLoginHandler, which dismisses the loading dialog,
 * toasts, and either finishes or calls loginAfter.
 */
package com.obreto.netops.app.wxapi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.obreto.netops.app.common.AsyncHttpHelper;
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.MivoriaHelper;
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
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 微信回调页面: sends the request WeiXinHelper prepared (login or share) and handles WeChat's answer. A login
 * exchanges the authorization code for the access token and user info at WeChat's web API (address from the
 * setting weixin.api.url), then logs in like QQLoginActivity does.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	/**
	 * 微信操作，收到IWXAPI后发送请求
	 */
	public interface WeiXinOperateListener {
		/**
		 * Called with the registered IWXAPI from onCreate; implementations send their request
		 * through it.
		 */
		void operate(IWXAPI wxAPI);
	}

	private IWXAPI mWxApi; // 微信实例
	private PlatformAuthModel mWeiXin; // 微信appId、secret
	private AppLoadingDataDialog mDialog; // 对话框
	/**
	 * Stays null until user info arrives; getUserInfo checks it, so a repeated answer cannot start
	 * a second login.
	 */
	private LoginByThirdpartyThread mLoginThread; // 登录线程
	private AppContext mAppContext; // 上下文
	private Handler mWxLoginHandler; // 微信登录回调handler
	private UserHelper userHelper = null;
	/**
	 * Posted by sendFail with an exception; WxLoginHandler switches on these two codes alongside
	 * the login thread's own codes.
	 */
	private final static int WHAT_LOAD_FAIL = 273; // 读取异常
	private final static int WHAT_LOAD_FAIL_TIP = 274; // 读取提示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppContext.showLog("WXEntryActivity onCreate");
		super.onCreate(savedInstanceState);
		try {
			mAppContext = AppContext.getAppContext();
			// If no WeiXin model is returned, the getId call below throws, and the catch block
			// uploads KEY_39002 and closes the screen.
			mWeiXin = mAppContext.getPlatformAuthModel(ConstantHelper.PlatformAuthType.WeiXin);
			// 创建微信实例
			mWxApi = WXAPIFactory.createWXAPI(this, mWeiXin.getId(), false);
			mWxApi.registerApp(mWeiXin.getId());
			userHelper = new UserHelper(this);
			// The handler and dialog must exist before handleIntent, because the SDK may call
			// onResp, which uses both of them.
			mWxLoginHandler = new WxLoginHandler(this);
			mDialog = AppLoadingDataDialog.newInstance(this);
			// 发送请求; the listener is used once, so a new instance started by WeChat's answer sends nothing
			WeiXinOperateListener listener = mAppContext.getWeiXinOperateListener();
			mAppContext.setWeiXinOperateListener(null);
			if (listener != null) {
				listener.operate(mWxApi);
			}
			// Passes any WeChat request or answer carried by the launch intent to onReq or onResp.
			mWxApi.handleIntent(getIntent(), this);
		} catch (Exception e) {
			BaseException.uploadException(ErrorInfo.KEY_39002, e);
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this newer intent rather than the one the instance was
		// created with.
		setIntent(intent);
		mWxApi.handleIntent(intent, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WXEntryActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WXEntryActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * 微信响应
	 */
	@Override
	public void onResp(BaseResp resp) {
		try {
			AppContext.showLog("【WXEntryActivity】 onResp errCode : " + resp.errCode);
			// Example: the user cancels, so errCode is ERR_USER_CANCEL, sendTip posts the text,
			// and the handler toasts it and finishes.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// Only a SendAuth answer given while the operate type is LOGIN starts the token
				// exchange; any other ERR_OK answer closes the screen.
				if (mAppContext.getWeiXinOperateType() == ConstantHelper.WeiXinOperateType.LOGIN
						&& resp instanceof SendAuth.Resp) {
					// The dialog stays up across both HTTP calls; the first message the handler
					// receives dismisses it.
					if (!mDialog.isShowing()) {
						mDialog.show();
					}
					getAccessToken(((SendAuth.Resp) resp).code);
				} else {
					// 分享已发送
					finish();
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				sendTip("已取消");
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				sendTip(ErrorInfo.KEY_39001.getValue());
				break;
			default:
				// Falls back to the KEY_39003 text when WeChat gives no errStr.
				sendTip(resp.errStr == null ? ErrorInfo.KEY_39003.getValue() : resp.errStr);
				break;
			}
		} catch (Exception e) {
			// Even a failure here becomes a handler message, so the dialog closes and the screen
			// finishes.
			sendFail(ErrorInfo.KEY_39003, e);
		}
	}

	/**
	 * 用code换取access_token和openid
	 */
	private void getAccessToken(String code) throws Exception {
		// Every value is URL-encoded as UTF-8, and the path is appended straight to the base, so a
		// weixin.api.url override must end with a slash like the default does.
		String url = getApiUrl() + "sns/oauth2/access_token?appid=" + URLEncoder.encode(mWeiXin.getId(), "UTF-8")
				+ "&secret=" + URLEncoder.encode(mWeiXin.getSecreat(), "UTF-8") + "&code="
				+ URLEncoder.encode(code, "UTF-8") + "&grant_type=authorization_code";
		AsyncHttpHelper.doGet(this, url, new WxResponseHandler(ErrorInfo.KEY_39004) {
			@Override
			void onResult(JSONObject json) throws Exception {
				// getString throws when a key is missing; onSuccess catches that and reports
				// KEY_39004.
				String token = json.getString("access_token");
				String openId = json.getString("openid");
				// The whole token JSON is saved before the second call, so it is kept even if the
				// user-info step fails.
				userHelper.save(UserHelper.WEIXIN_AUTH_FILE_NAME, json.toString());
				getUserInfo(token, openId);
			}
		});
	}

	/**
	 * 获取微信用户信息，然后登录
	 */
	private void getUserInfo(final String token, final String openId) throws Exception {
		String url = getApiUrl() + "sns/userinfo?access_token=" + URLEncoder.encode(token, "UTF-8") + "&openid="
				+ URLEncoder.encode(openId, "UTF-8");
		AsyncHttpHelper.doGet(this, url, new WxResponseHandler(ErrorInfo.KEY_39005) {
			@Override
			void onResult(JSONObject json) throws Exception {
				userHelper.save(UserHelper.WEIXIN_USER_FILE_NAME, json.toString());
				// Without a nickname the name is built from the openid; for example, openid abc
				// gives weixinabc.
				String userName = json.has("nickname") ? json.getString("nickname") : "weixin" + openId;
				// headimgurl is optional: when it is absent, null is both stored under user-pic
				// and passed to the login thread.
				String headImgUrl = json.optString("headimgurl", null);
				userHelper.save("user-pic", headImgUrl);
				// 开启登录线程
				if (mLoginThread == null) {
					// The thread reports back through mWxLoginHandler using its whatTag or
					// whatTagFail codes.
					mLoginThread = LoginByThirdpartyThread.newInstance(MivoriaHelper.LoginByThirdpartyType.WeiXin,
							openId, userName, token, headImgUrl, mWxLoginHandler);
					mLoginThread.start();
				}
			}
		});
	}

	private static String getApiUrl() {
		// The system property is read again on each call; when it is unset, the default base
		// address is used.
		return System.getProperty("weixin.api.url", "https://api.weixin.qq.com/");
	}

	/**
	 * Posting to the handler created in onCreate moves the toast and finish onto the thread that
	 * created the activity.
	 */
	private void sendTip(String tip) {
		Message msg = mWxLoginHandler.obtainMessage();
		msg.what = WHAT_LOAD_FAIL_TIP;
		msg.obj = tip;
		mWxLoginHandler.sendMessage(msg);
	}

	private void sendFail(ErrorInfo errorInfo, Exception e) {
		Message msg = mWxLoginHandler.obtainMessage();
		msg.what = WHAT_LOAD_FAIL;
		// The handler casts obj to BaseException, so whatever is put here must be one.
		msg.obj = AndRunException.newInstance(errorInfo, e);
		mWxLoginHandler.sendMessage(msg);
	}

	/**
	 * 微信接口的应答: an answer carrying errcode is shown as a tip, a failed call or a failing result as the
	 * given error
	 */
	private abstract class WxResponseHandler extends JsonHttpResponseHandler {

		/**
		 * KEY_39004 is used for the token request and KEY_39005 for the user-info request; each
		 * failure path reports this one value.
		 */
		private ErrorInfo mErrorInfo;

		WxResponseHandler(ErrorInfo errorInfo) {
			mErrorInfo = errorInfo;
		}

		abstract void onResult(JSONObject json) throws Exception;

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				AppContext.showLog("【WXEntryActivity】 response : " + response);
				// The check is made on the body, so an answer carrying errcode counts as an error
				// even when HTTP succeeded.
				if (response.has("errcode")) {
					// Example: errmsg "invalid code" gives the error text, a full-width colon,
					// then "invalid code".
					sendTip(mErrorInfo.getValue() + "：" + response.optString("errmsg"));
				} else {
					onResult(response);
				}
			} catch (Exception e) {
				// This also catches exceptions thrown by onResult, including those raised while
				// the follow-up request is being built.
				sendFail(mErrorInfo, e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			// Both failure overloads, for a JSON error body and for a text body, drop the body and
			// report only the throwable.
			sendFail(mErrorInfo, new Exception(throwable));
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			sendFail(mErrorInfo, new Exception(throwable));
		}
	}

	/**
	 * 微信登录回调Handler
	 */
	@SuppressLint("HandlerLeak")
	private class WxLoginHandler extends Handler {

		private WeakReference<WXEntryActivity> weakReference;

		protected WxLoginHandler(WXEntryActivity activity) {
			weakReference = new WeakReference<WXEntryActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				WXEntryActivity wx = weakReference.get();
				// When the activity is already gone, the message is dropped.
				if (wx != null) {
					// 关闭对话框
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
					switch (msg.what) {
					case WHAT_LOAD_FAIL_TIP:
						// 提示信息
						if (null != msg.obj && !"".equals(msg.obj + "")) {
							UIHelper.ToastMessage(WXEntryActivity.this, msg.obj + "");
						}
						finish();
						break;
					case WHAT_LOAD_FAIL:
						// 捕获异常
						if (null != msg.obj) {
							BaseException le = (BaseException) msg.obj;
							UIHelper.ToastMessage(WXEntryActivity.this, le.getErrorMessage());
						}
						finish();
						break;
					case LoginByThirdpartyThread.whatTag:
						// 登录成功
						// umeng统计-登录
						UmengHelper.getInstance(WXEntryActivity.this).onEventUpload(UmengHelper.EventTypeId.loginByWeixin);
						// On success the screen is not finished here; what happens next is up to
						// loginAfter.
						loginAfter(WXEntryActivity.this);
						break;
					case LoginByThirdpartyThread.whatTagFail:
						// 处理异常
						BaseException be = (BaseException) msg.obj;
						UIHelper.ToastMessage(WXEntryActivity.this, be.getErrorMessage());
						finish();
						break;
					}
				}
			} catch (Exception e) {
				// An error while handling a message is uploaded as KEY_39006, and the text
				// returned by the upload is toasted before finishing.
				String meg = BaseException.uploadException(ErrorInfo.KEY_39006, e);
				UIHelper.ToastMessage(WXEntryActivity.this, meg);
				finish();
			}
		}
	}
}
