/*
 * Logs a user in by phone number and SMS verification code. The get-code button checks the number,
 * starts a countdown on that button and runs SentMobileCodeThread. Its result comes back through
 * SendMobileCodeHandler, which stores the MobileCode. The confirm button needs that stored code, a
 * six-character code and the same number the code was requested for. It then calls
 * UserClient.isRegisterUser on a background thread and posts one of three what values to
 * IsRegisterHandler, which logs the user in, opens the password-setting screen, or shows the
 * error. onDestroy drops queued result messages.
 */
package com.obreto.netops.app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.obreto.netops.app.R;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.StringHelper;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.common.UmengHelper;
import com.obreto.netops.app.exception.AndRunException;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.logic.UserClient;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.MobileCode;
import com.obreto.netops.app.model.User;
import com.obreto.netops.app.thread.SentMobileCodeThread;
import com.obreto.netops.app.timer.PhoneCountTimer;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 手机账号登录
 */
public class LoginPhoneActivity extends BaseActivity {

	private LinearLayout imageBack;
	private EditText txtPhoneNum, txtPhoneCode;
	private Button btnGetCode, btnConfirm;

	/**
	 * Receives the outcome of the confirm request as whatTagEntity, whatTagEmpty or
	 * whatTagFailInteger.
	 */
	private Handler isRegisterHandler; // 是否注册handler
	/**
	 * Receives SentMobileCodeThread.whatTag with a MobileCode, or whatFail with an exception.
	 */
	private Handler sendMobileCodeHandler; // 获取验证码handler

	private Context mContext;
	/**
	 * Non-null only after a successful code response, and cleared on every new code request; the
	 * confirm button refuses to proceed while it is null.
	 */
	private MobileCode mobileCode = null; // 请求获取的MobileCode实体
	// 是否注册请求返回标示
	private Integer whatTagEntity = 1001; // 已经注册
	private Integer whatTagEmpty = 1002; // 未注册
	/**
	 * Marks a failed register check; msg.obj then carries the exception to rethrow.
	 */
	private Integer whatTagFailInteger = -1;

	private String reqPhoneCode = null;
	private String reqPhoneNum = null;
	/**
	 * Set when a code is requested, so confirm can reject a number edited after the request.
	 */
	private String codePhoneNum = null; // 获取验证码时的手机号
	/**
	 * Replaced on every valid code request; error paths call onFinish to end the countdown early.
	 */
	private PhoneCountTimer timeCount = null;

	/**
	 * Same name is passed to onPageStart and onPageEnd so the analytics page visit is paired.
	 */
	private final String mpageName = "LoginPhoneActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any setup failure is reported under KEY_11001 instead of crashing the activity.
		try {
			setContentView(R.layout.activity_login_phone);
			mContext = this;			
			this.addActionBar();
			this.setView();
		} catch (Exception e) {
			BaseException.uploadException(ErrorInfo.KEY_11001, e);
		}
	}

	private void addActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.common_title_bar);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		View view = actionBar.getCustomView();
		// 设置标题
		TextView title = (TextView)view.findViewById(R.id.common_title_name_textview);
		title.setText(R.string.title_activity_login_phone);

		imageBack = (LinearLayout) view
				.findViewById(R.id.common_title_home_layout);
		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Handlers are created here on the UI thread, so messages posted from worker threads are
	 * handled on it.
	 */
	private void setView() {
		txtPhoneNum = (EditText) findViewById(R.id.phone_login_editText_phone);
		txtPhoneCode = (EditText) findViewById(R.id.phone_login_editText_code);
		btnGetCode = (Button) findViewById(R.id.phone_login_button_getcode);
		isRegisterHandler = new IsRegisterHandler(this);
		sendMobileCodeHandler = new SendMobileCodeHandler(this);
		btnConfirm = (Button) findViewById(R.id.phone_login_button_comfirm);
		// Confirm stays disabled until the code field first gains focus.
		btnConfirm.setEnabled(false);

		this.setClick();
	}

	/**
	 * 更换确认按钮
	 */
	private void changeBtnConfrim() {
		btnConfirm.setEnabled(true);
		btnConfirm.setBackgroundResource(R.drawable.yanzhengma_button_confirmafter);
	}

	/**
	 * 设置焦点与点击事件
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setClick() {
		// Gaining focus only enables confirm; it is never disabled again here.
		txtPhoneCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					try {
						changeBtnConfrim();
					} catch (Exception e) {
						BaseException.uploadException(ErrorInfo.KEY_11002, e);
					}
				}
			}
		});

		btnGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Cleared first so confirm cannot use a code from an earlier request while the
					// new one is pending.
					mobileCode = null;
					// Local variable that shadows the field; the field reqPhoneNum is set only
					// when confirm is pressed.
					String reqPhoneNum = txtPhoneNum.getText().toString();
					if (!StringHelper.isPhoneNum(reqPhoneNum)) {
						UIHelper.ToastMessage(LoginPhoneActivity.this, "非法的手机号码");
					} else {
						// 创建倒计时对象
						timeCount = new PhoneCountTimer(btnGetCode,
								R.id.phone_login_button_getcode,
								R.color.theme_bg,
								R.color.yanzhengma_button_comfrim);
						timeCount.start();
						txtPhoneCode.setFocusable(true);
						// Remembers the number the code is sent to, for the comparison in the
						// confirm handler.
						codePhoneNum = reqPhoneNum;
						SentMobileCodeThread sendCodeThread = new SentMobileCodeThread(
								reqPhoneNum, "Login", sendMobileCodeHandler);
						sendCodeThread.start();
					}
				} catch (Exception e) {
					// Stops the countdown started above if anything after it threw.
					if(timeCount != null){
						timeCount.onFinish();
					}
					String meg = BaseException.uploadException(
							ErrorInfo.KEY_11003, e);
					UIHelper.ToastMessage(LoginPhoneActivity.this, meg);
				}
			}
		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("HandlerLeak")
			@Override
			public void onClick(View v) {
				try {
					if (mobileCode == null) {
						UIHelper.ToastMessage(LoginPhoneActivity.this, "请先获取验证码");
					} else {
						reqPhoneCode = txtPhoneCode.getText().toString();
						reqPhoneNum = txtPhoneNum.getText().toString();
						// Validation order: number format, then code length, then number match;
						// the first failure toasts and stops.
						if (!StringHelper.isPhoneNum(reqPhoneNum)) {
							UIHelper.ToastMessage(LoginPhoneActivity.this,
									"非法的手机号码");
						} else if (StringHelper.isEmpty(reqPhoneCode)
								|| reqPhoneCode.length() != 6) {
							UIHelper.ToastMessage(LoginPhoneActivity.this,
									"验证码为6位,请重新获取");
							txtPhoneCode.setFocusable(true);
						} else if (!reqPhoneNum.equals(codePhoneNum)) {
							UIHelper.ToastMessage(LoginPhoneActivity.this,
									"验证码错误，请重新输入");
							txtPhoneCode.setFocusable(true);
						} else {
							// Disabled to block repeat submissions; IsRegisterHandler re-enables
							// it when the result arrives.
							btnConfirm.setEnabled(false);
							new Thread() {
								@Override
								public void run() {
									// Obtained from the handler so the message is delivered to it;
									// the worker fills in what and obj and sends it to the UI
									// thread.
									final Message msg = isRegisterHandler.obtainMessage();
									try {
										User user = UserClient.isRegisterUser(reqPhoneNum, reqPhoneCode);
										// A null user means the number is not registered, which
										// leads to the password-setting screen.
										if (user == null) {
											msg.what = whatTagEmpty;
										} else {
											msg.what = whatTagEntity;
											msg.obj = user;
										}
									} catch (BaseException e) {
										msg.what = whatTagFailInteger;
										msg.obj = e;
									} catch (Exception e) {
										msg.what = whatTagFailInteger;
										msg.obj = AndRunException.newInstance(
												ErrorInfo.KEY_11009, e);
									}
									isRegisterHandler.sendMessage(msg);
								}
							}.start();
						}
					}
				} catch (Exception e) {
					String meg = BaseException.uploadException(
							ErrorInfo.KEY_11004, e);
					UIHelper.ToastMessage(LoginPhoneActivity.this, meg);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Removes queued result messages so neither handler acts after the activity is
			// destroyed.
			if (this.isRegisterHandler != null
					&& this.isRegisterHandler.hasMessages(this.whatTagEmpty)) {
				this.isRegisterHandler.removeMessages(this.whatTagEmpty);
			}
			if (this.isRegisterHandler != null
					&& this.isRegisterHandler.hasMessages(this.whatTagEntity)) {
				this.isRegisterHandler.removeMessages(this.whatTagEntity);
			}
			if (this.sendMobileCodeHandler != null
					&& this.sendMobileCodeHandler
							.hasMessages(SentMobileCodeThread.whatTag)) {
				this.sendMobileCodeHandler
						.removeMessages(SentMobileCodeThread.whatTag);
			}
		} catch (Exception e) {
			BaseException.uploadException(ErrorInfo.KEY_11007, e);
		}
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onPageStart(mpageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPageEnd(mpageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * 是否注册Handler
	 */
	@SuppressLint("HandlerLeak")
	private class IsRegisterHandler extends Handler {
		/**
		 * Weak reference lets the handler skip work when the activity has been collected.
		 */
		private WeakReference<LoginPhoneActivity> weakReference;

		protected IsRegisterHandler(LoginPhoneActivity activity) {
			weakReference = new WeakReference<LoginPhoneActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				LoginPhoneActivity refFragment = weakReference.get();
				if (refFragment != null) {
					// Drops any other queued results of the same kinds, so only the message being
					// handled takes effect.
					if (refFragment.isRegisterHandler
							.hasMessages(whatTagEmpty)) {
						refFragment.isRegisterHandler
								.removeMessages(whatTagEmpty);
					}
					if (refFragment.isRegisterHandler
							.hasMessages(whatTagEntity)) {
						refFragment.isRegisterHandler
								.removeMessages(whatTagEntity);
					}
					if (refFragment.isRegisterHandler
							.hasMessages(whatTagFailInteger)) {
						refFragment.isRegisterHandler
								.removeMessages(whatTagFailInteger);
					}

					// Re-enabled before branching so the user can retry after any outcome.
					btnConfirm.setEnabled(true);

					if (msg.what == whatTagFailInteger && msg.obj != null) {
						// Rethrown so the catch below shows its error message as a toast.
						throw (BaseException) msg.obj;
					} else if (msg.what == whatTagEntity && msg.obj != null) {
						UmengHelper.getInstance(mContext).onEventUpload(UmengHelper.EventTypeId.loginByPhone);
						
						User instanceUser = (User) msg.obj;
						// The mobile is taken from the number entered at confirm time and set on
						// the returned user before it is stored in AppContext.
						instanceUser.setMobile(refFragment.reqPhoneNum);
						AppContext mAppContext = (AppContext) getApplication();
						mAppContext.setUser(instanceUser);
						loginAfter(LoginPhoneActivity.this);
					} else if (msg.what == whatTagEmpty) {
						// 跳转到设置密码界面
						UmengHelper.getInstance(mContext).onEventUpload(UmengHelper.EventTypeId.loginByPhone);
						
						// Passes the number and the entered code on to the password-setting
						// screen, which finishes registration.
						Bundle bundle = new Bundle();
						bundle.putString("mobile", refFragment.reqPhoneNum);
						bundle.putString("mobileCode", refFragment.reqPhoneCode);
						UIHelper.startNewActivity(LoginPhoneActivity.this,RegisterUserEditPasswordActivity.class,bundle);
					}
				}
			} catch (BaseException e) {
				// Each failure path re-enables confirm as well, since a throw can skip the line
				// above.
				btnConfirm.setEnabled(true);
				String meg = e.getErrorMessage();
				UIHelper.ToastMessage(LoginPhoneActivity.this, meg);
			} catch (Exception e) {
				btnConfirm.setEnabled(true);
				String meg = BaseException.uploadException(ErrorInfo.KEY_11005,
						e);
				UIHelper.ToastMessage(LoginPhoneActivity.this, meg);
			}
		}
	}

	/**
	 * 发送验证码handler
	 */
	@SuppressLint("HandlerLeak")
	private class SendMobileCodeHandler extends Handler {
		private WeakReference<LoginPhoneActivity> weakReference;

		protected SendMobileCodeHandler(LoginPhoneActivity activity) {
			weakReference = new WeakReference<LoginPhoneActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				LoginPhoneActivity refFragment = weakReference.get();
				if (refFragment != null) {
					// Clears other queued code results so a stale duplicate does not overwrite
					// mobileCode later.
					if (refFragment.sendMobileCodeHandler
							.hasMessages(SentMobileCodeThread.whatTag)) {
						refFragment.sendMobileCodeHandler
								.removeMessages(SentMobileCodeThread.whatTag);
					}
					if (refFragment.sendMobileCodeHandler
							.hasMessages(SentMobileCodeThread.whatFail)) {
						refFragment.sendMobileCodeHandler
								.removeMessages(SentMobileCodeThread.whatFail);
					}

					if (msg.what == SentMobileCodeThread.whatFail
							&& msg.obj != null) {
						if(refFragment.timeCount != null){
							// A failed send ends the countdown before the error is shown.
							refFragment.timeCount.onFinish();
						}
						throw (BaseException) msg.obj;
					} else if (msg.what == SentMobileCodeThread.whatTag
							&& msg.obj != null) {
						// The only place mobileCode becomes non-null, which lets the confirm
						// button proceed.
						mobileCode = (MobileCode) msg.obj;
						if (mobileCode != null) {
							UIHelper.ToastMessage(LoginPhoneActivity.this,
									"请注意查收验证码");
							refFragment.txtPhoneCode.setFocusable(true);
						}
					}
				}
			} catch (BaseException e) {
				String meg = e.getErrorMessage();
				UIHelper.ToastMessage(LoginPhoneActivity.this, meg);
			} catch (Exception e) {
				// Unexpected errors are reported under KEY_11006 and the returned message is
				// shown.
				String meg = BaseException.uploadException(ErrorInfo.KEY_11006,
						e);
				UIHelper.ToastMessage(LoginPhoneActivity.this, meg);
			}
		}
	}
}
