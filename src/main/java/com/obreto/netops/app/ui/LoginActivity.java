/*
 * Shows the mobile-number and password login screen, and links to registration, password reset,
 * phone login, WeChat login and QQ login. The form is built only when no user is logged in;
 * otherwise the activity shows a toast and closes. A login click validates the fields, starts a
 * LoginByMobileThread that reports back through LoginHandler, and uses isLoading plus a disabled
 * button to block a second attempt until a reply arrives. The same handler also gets
 * WHAT_INPUT_SOFT messages, from onStart and from the scroll view's size changes, and scrolls the
 * form so the login button stays in the visible area.
 */
package com.obreto.netops.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.obreto.netops.app.R;
import com.obreto.netops.app.common.ApiVersionHelper;
import com.obreto.netops.app.common.AppUtilsHelper;
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.StringHelper;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.common.UmengHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.User;
import com.obreto.netops.app.qqapi.QQHelper;
import com.obreto.netops.app.thread.LoginByMobileThread;
import com.obreto.netops.app.widget.AppLoadingDataDialog;
import com.obreto.netops.app.widget.LoginScrollView;
import com.obreto.netops.app.wxapi.WeiXinHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class LoginActivity extends BaseActivity {
	/**
	 * Message code for scroll adjustment. The obj field carries a pixel value, and its sign picks
	 * the branch in LoginHandler.
	 */
	private final static int WHAT_INPUT_SOFT = 0x0011;
	private final String mpageName = "LoginActivity";
	private LoginByMobileThread loginByMobileThread = null;
	/**
	 * Kept after a click so the handler can copy the typed mobile and password onto the User
	 * returned by the thread.
	 */
	private String mobile = null;
	private String password = null;
	private RelativeLayout txtRegister;
	private RelativeLayout imageBack;
	private AppLoadingDataDialog mDialog;
	private Button btnLoginMain;
	private LinearLayout imageWeixin;
	private LinearLayout imageQQ;
	private LinearLayout txtResetPasspwd;
	private LinearLayout txtPhoneLogin;
	private Context mContext;
	private Handler mloginHandler;
	private EditText txtPhoneNum;
	private EditText txtPassword;
	/**
	 * Set true once the login thread starts, and set false by any handler message other than
	 * WHAT_INPUT_SOFT.
	 */
	private boolean isLoading;
	private LoginScrollView mScrollView;
	private LinearLayout mBgLayout;
	private LinearLayout mMainLayout;
	/**
	 * Natural heights of the main form and the background layout, measured once in setView and
	 * used by the scroll arithmetic in LoginHandler.
	 */
	private int mainViewHeight;
	private int scrollViewHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppContext.showLog("LoginActivity onCreate");
		super.onCreate(savedInstanceState);
		try {
			// When a user is already logged in, no layout, handler or dialog is created before
			// finish().
			if (!AppContext.getAppContext().isLogin()) {
				setContentView(R.layout.activity_login);
				addActionBar();
				setView();
				mContext = this;
				mloginHandler = new LoginHandler(
						new WeakReference<LoginActivity>(this));
				mDialog = AppLoadingDataDialog.newInstance(this);
				isLoading = false;
			} else {
				UIHelper.ToastMessage(LoginActivity.this, "用户已登录");
				finish();
			}
		} catch (Exception e) {
			// The exception is only uploaded; the user sees no message here.
			BaseException.uploadException(ErrorInfo.KEY_10001, e);
		}
	}

	@Override
	public void onResume() {
		AppContext.showLog("LoginActivity onResume");
		super.onResume();
		// Umeng page tracking, paired with onPageEnd/onPause in onPause.
		MobclickAgent.onPageStart(mpageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Posts obj 1, a positive value, so the handler takes the centering branch; it is delayed
		// 20 ms rather than sent at once.
		Message msg = mloginHandler.obtainMessage();
		msg.what = WHAT_INPUT_SOFT;
		msg.obj = 1;
		mloginHandler.sendMessageDelayed(msg, 20);
	}

	@Override
	public void onPause() {
		AppContext.showLog("LoginActivity onPause");
		super.onPause();
		MobclickAgent.onPageEnd(mpageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		AppContext.showLog("LoginActivity onDestroy");
		super.onDestroy();
	}

	@Override
	public void finish() {
		AppContext.showLog("LoginActivity finish");
		super.finish();
	}

	/**
	 * 增加公共ActionBar
	 * 
	 */
	private void addActionBar() {
		// The height of this custom action bar view is subtracted later when the handler computes
		// the usable screen height.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.bar_login_title);
		actionBar.setDisplayShowCustomEnabled(true); // 是否自定义
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View view = actionBar.getCustomView();

		// 设置界面控件
		txtRegister = (RelativeLayout) view
				.findViewById(R.id.login_head_relativelayout_register);
		imageBack = (RelativeLayout) view
				.findViewById(R.id.login_head_relativelayout_back);

		// 设置监听事件
		imageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.finishActivity(LoginActivity.this);
			}
		});
	}

	private void setView() {
		mBgLayout = (LinearLayout) findViewById(R.id.login_bg_layout);
		mMainLayout = (LinearLayout) findViewById(R.id.login_main_layout);
		mScrollView = (LoginScrollView) findViewById(R.id.login_scrollview);

		txtPhoneNum = (EditText) findViewById(R.id.login_edittext_username);
		txtPassword = (EditText) findViewById(R.id.login_edittext_password);
		btnLoginMain = (Button) findViewById(R.id.login_button_mainlogin);
		imageQQ = (LinearLayout) findViewById(R.id.login_imageview_qqLogin_layout);
		imageWeixin = (LinearLayout) findViewById(R.id.login_imageview_wechatLogin_layout);
		txtResetPasspwd = (LinearLayout) findViewById(R.id.login_textview_resetpassword_layout);
		txtPhoneLogin = (LinearLayout) findViewById(R.id.login_textview_phonelogin_layout);

		// measure(0, 0) passes MeasureSpec.UNSPECIFIED with size 0, so each layout reports its
		// full content height before any layout pass.
		mBgLayout.measure(0, 0);
		scrollViewHeight = mBgLayout.getMeasuredHeight();
		mMainLayout.measure(0, 0);
		mainViewHeight = mMainLayout.getMeasuredHeight();

		mScrollView
				.setonSizeChangedListener(new LoginScrollView.OnSizeChangedListener() {

					@Override
					public void changed(int pix) {
						// Forwards the scroll view's size change to the handler at once, with no
						// delay, unlike the message sent from onStart.
						Message msg = mloginHandler.obtainMessage();
						msg.what = WHAT_INPUT_SOFT;
						msg.obj = pix;
						mloginHandler.sendMessage(msg);
					}
				});

		btnLoginMain.setOnClickListener(new LoginClickListener());
		txtRegister.setOnClickListener(new RegisterClickListener());
		txtResetPasspwd.setOnClickListener(new ResetPwdClickListener());
		txtPhoneLogin.setOnClickListener(new PhoneLoginClickListener());
		imageWeixin.setOnClickListener(new WeiXinClickListener());
		imageQQ.setOnClickListener(new QQClickListener());
	}

	private class RegisterClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				UIHelper.startNewActivity(LoginActivity.this,
						RegisterUserInfoActivity.class);
			} catch (Exception e) {
				BaseException.uploadException(ErrorInfo.KEY_10003, e);
			}
		}

	}

	private class ResetPwdClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				AppContext mAppContext = AppContext.getAppContext();
				// Sets the login type to personal before opening phone validation, so that screen
				// can read it from AppContext.
				mAppContext
						.setLoginType(ConstantHelper.LoginType.PERSONER_LOGIN
								.getValue());
				UIHelper.startNewActivity(LoginActivity.this,
						ValidatePhoneNumberActivity.class);
			} catch (Exception e) {
				BaseException.uploadException(ErrorInfo.KEY_10004, e);
			}
		}

	}

	private class PhoneLoginClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				UIHelper.startNewActivity(LoginActivity.this,
						LoginPhoneActivity.class);
			} catch (Exception e) {
				BaseException.uploadException(ErrorInfo.KEY_10005, e);
			}
		}

	}

	private class WeiXinClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The third-party login is delegated to the helper; LoginHandler does not receive its
			// result.
			WeiXinHelper.newInstance(LoginActivity.this).loginByWeiXin();
		}

	}

	private class QQClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			QQHelper.newInstance(LoginActivity.this).loginByQQ();
		}

	}

	private class LoginClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				// A second click while a request is running only shows a toast and starts no
				// second thread.
				if (isLoading)
					UIHelper.ToastMessage(LoginActivity.this, "正在登录中，请稍后");
				else {
					mobile = txtPhoneNum.getText().toString();
					password = txtPassword.getText().toString();
					// Checks run in order: empty account, phone format, empty password, then a
					// length of 6 to 20. For example "12345" has length 5 and fails the last
					// check.
					if (mobile.isEmpty()) {
						UIHelper.ToastMessage(LoginActivity.this, "请填写账户");
					} else if (!StringHelper.isPhoneNum(mobile))
						UIHelper.ToastMessage(LoginActivity.this, "非法的手机号码");
					else if (password.isEmpty())
						UIHelper.ToastMessage(LoginActivity.this, "请填写密码");
					else if (password.length() < 6 || password.length() > 20) {
						UIHelper.ToastMessage(LoginActivity.this, "密码为6位,请重新设置");
						txtPassword.setFocusable(true);
					} else {
						// The button stays disabled until LoginHandler gets a message or catches
						// an exception.
						btnLoginMain.setEnabled(false);
						loginByMobileThread = new LoginByMobileThread(mobile,
								password, mloginHandler);
						if (loginByMobileThread != null) {
							// The thread is started only if its run flag says it is not already
							// running.
							if (loginByMobileThread.getIsRun() == false)
								loginByMobileThread.start();
						}
						isLoading = true;
						if (!mDialog.isShowing())
							mDialog.show();
					}
				}
			} catch (Exception e) {
				// uploadException returns the message that is shown to the user.
				String meg = BaseException.uploadException(
						ErrorInfo.KEY_10002, e);
				UIHelper.ToastMessage(LoginActivity.this, meg);
			}
		}

	}

	@SuppressLint("HandlerLeak")
	private class LoginHandler extends Handler {
		/**
		 * The activity is looked up through this reference, and a message is ignored once the
		 * reference is cleared.
		 */
		private WeakReference<LoginActivity> weakReference;

		protected LoginHandler(WeakReference<LoginActivity> wk) {
			weakReference = wk;
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				LoginActivity activity = weakReference.get();
				if (activity != null) {
					// Every login message, but not WHAT_INPUT_SOFT, drops any pending login result,
					// so a result already queued behind it will not be handled again, clears the
					// loading state, closes the dialog and turns the login button back on.
					if (msg.what != WHAT_INPUT_SOFT) {
						if (activity.mloginHandler.hasMessages(LoginByMobileThread.whatTag)) {
							activity.mloginHandler.removeMessages(LoginByMobileThread.whatTag);
						}
						isLoading = false;
						if (mDialog.isShowing())
							mDialog.dismiss();
						btnLoginMain.setEnabled(true);
					}
					// -1: login thread failed, 1013: login result returned
					if (msg.what == LoginByMobileThread.whatFail && msg.obj != null) {
						AppContext.showLog("LoginByMobileThread throw error");
						// Rethrows the thread's error so the BaseException catch clears the
						// password and shows its message.
						throw (BaseException) msg.obj;
					} else if (msg.what == LoginByMobileThread.whatTag && msg.obj != null) {
						UmengHelper.getInstance(mContext).onEventUpload(
								UmengHelper.EventTypeId.loginByAccount);
						User instanceUser = (User) msg.obj;
						// The typed credentials are copied onto the returned User before it is
						// stored in AppContext.
						instanceUser.setMobile(activity.mobile);
						instanceUser.setPassWord(activity.password);
						AppContext mAppContext = (AppContext) getApplication();
						mAppContext.setUser(instanceUser);
						loginAfter(LoginActivity.this);
						AppUtilsHelper.closeSoftInput(txtPassword);// 关闭软键盘
					} else if (msg.what == WHAT_INPUT_SOFT) {
						// The value goes through a String, so obj may be an Integer or any value
						// whose text is a number.
						Integer pix = Integer.parseInt(msg.obj + "");
						View view = getSupportActionBar().getCustomView();
						ViewGroup.LayoutParams lp = view.getLayoutParams();
						// Usable height = screen height − status bar − action bar view height,
						// e.g. 1920 − 75 − 144 = 1701.
						int workViewHeight = ApiVersionHelper
								.getScreenHeight()
								- AppUtilsHelper.getStateBarHeight(LoginActivity.this)
								- lp.height;
						// For a positive pix, a form taller than the usable height is scrolled by
						// half the background's extra height. Otherwise the form is centred: with
						// a background of 2000, a form of 1200 and a usable height of 1701, the
						// scroll is 800/2 − 501/2 = 400 − 250 = 150.
						if (pix > 0) {
							if (mainViewHeight > workViewHeight) {
								int h = scrollViewHeight - mainViewHeight;
								mScrollView.scrollTo(0, h / 2);
							} else {
								int h = (scrollViewHeight - mainViewHeight) / 2
										- (workViewHeight - mainViewHeight) / 2;
								mScrollView.scrollTo(0, h);
							}
						} else {
							// minShowHeight is the bottom of the login button in scroll content
							// coordinates. maxShowHeight is the usable height minus |pix|.
							int minShowHeight = mMainLayout.getTop()
									+ btnLoginMain.getTop()
									+ btnLoginMain.getHeight();
							int maxShowHeight = workViewHeight
									- Math.abs(pix);
							// When even the button's bottom inside the form does not fit in the
							// reduced height, it falls back to scrolling by half the extra height.
							if(workViewHeight
									- Math.abs(pix)<btnLoginMain.getTop()
									+ btnLoginMain.getHeight()) {
								int h=scrollViewHeight - mainViewHeight;
								mScrollView.scrollTo(0, h/2);
							}
							else if (minShowHeight > maxShowHeight) {
								mScrollView.scrollTo(0,
										minShowHeight - maxShowHeight + 30);
							} else if (30 - (maxShowHeight - minShowHeight) > 0)
								mScrollView
										.scrollTo(
												0,
												30 - (maxShowHeight - minShowHeight));
						}
					}
				}
			} catch (BaseException e) {
				// On a login error the password is cleared and the button is turned back on so the
				// user can retry.
				LoginActivity.this.txtPassword.setText(null);
				btnLoginMain.setEnabled(true);
				UIHelper.ToastMessage(LoginActivity.this, e.getErrorMessage());
			} catch (Exception e) {
				LoginActivity.this.txtPassword.setText(null);
				btnLoginMain.setEnabled(true);
				// Any other exception is uploaded under KEY_10008, and the returned message is
				// shown.
				String meg = BaseException.uploadException(
						ErrorInfo.KEY_10008, e);
				UIHelper.ToastMessage(LoginActivity.this, meg);
			}
		}
	}
}
