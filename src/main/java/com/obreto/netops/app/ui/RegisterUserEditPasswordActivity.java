/*
 * Completes registration by setting a password for a phone number and verification code that
 * arrive as intent extras. A click validates the two password fields and starts a
 * RegisterUserThread, which reports back through IsRegisterHandler. On success the returned User
 * is completed with the password, phone number and code, stored in AppContext, and loginAfter is
 * called. On failure a toast shows the error. Page start and end are reported to the analytics
 * agent in onResume and onPause.
 */
package com.obreto.netops.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.obreto.netops.app.R;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.common.UmengHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.User;
import com.obreto.netops.app.thread.RegisterUserThread;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class RegisterUserEditPasswordActivity extends BaseActivity
{
	private TextView titleBar;
	private LinearLayout imageBack;
	/**
	 * getData overwrites these with the "mobile" and "mobileCode" extras; if reading the extras
	 * throws, the empty defaults stay and the failure is reported under KEY_13002.
	 */
	private String phoneNum = "";
	private String phoneCode = "";
	private Button btnConfirm;
	private EditText txtPassword;
	private EditText txtPasswordagain;
	/**
	 * Set on each valid click and read later by the handler on success, so the User gets the
	 * password that was submitted.
	 */
	private String reqPwd;
	private Handler isRegisterHandler;
	private RegisterUserThread registerUserThread = null;

	private final String mpageName = "RegisterUserEditPasswordActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// Any setup failure is reported under KEY_13001 and the activity stays open.
			setContentView(R.layout.activity_register_edit_password);
			addActionBar();
			setView();
			getData();
		} catch (Exception e)
		{
			BaseException.uploadException(ErrorInfo.KEY_13001, e);
		}
	}

	private void addActionBar()
	{
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.common_title_bar);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		View view = actionBar.getCustomView();
		titleBar = (TextView) view.findViewById(R.id.common_title_name_textview);
		titleBar.setText(R.string.title_activity_reset_editpassword);
		imageBack = (LinearLayout) view.findViewById(R.id.common_title_home_layout);
		imageBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
	}

	private void getData()
	{
		try
		{
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			phoneNum = bundle.getString("mobile");
			phoneCode = bundle.getString("mobileCode");
		} catch (Exception e)
		{
			BaseException.uploadException(ErrorInfo.KEY_13002, e);
		}
	}

	private void setView()
	{
		txtPassword = (EditText) findViewById(R.id.register_edit_password_textview_password);
		txtPasswordagain = (EditText) findViewById(R.id.register_edit_password_textview_passwordagain);
		isRegisterHandler = new IsRegisterHandler(this);
		btnConfirm = (Button) findViewById(R.id.register_edit_password_button_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					reqPwd = txtPassword.getText().toString();
					String reqPwdagain = txtPasswordagain.getText().toString();
					// Bounds are inclusive: "abc12" (5 characters) gets the length toast, while 6
					// to 20 characters go on to the match check.
					if (reqPwd.length() >= 6 && reqPwd.length() <= 20)
					{
						if (reqPwd.equals(reqPwdagain))
						{
							// The button stays disabled until the handler receives a result, which
							// blocks repeated submits while a request is in flight.
							btnConfirm.setEnabled(false);
							btnConfirm.setBackgroundResource(R.drawable.yanzhengma_button_confirm);
							// A new thread is built with the current password whenever no earlier
							// one is still running (getIsRun() is false).
							if (registerUserThread == null || !registerUserThread.getIsRun())
							{
								registerUserThread = new RegisterUserThread(phoneNum, phoneCode, reqPwd,
										isRegisterHandler);
								registerUserThread.start();
							}

						} else
						{
							Toast.makeText(RegisterUserEditPasswordActivity.this, "两次密码不一致,请重新设置", Toast.LENGTH_LONG)
									.show();
							txtPasswordagain.setFocusable(true);
						}
					} else
					{
						Toast.makeText(RegisterUserEditPasswordActivity.this, "密码为6位,请设置", Toast.LENGTH_LONG).show();
						txtPassword.setFocusable(true);
					}
				} catch (Exception e)
				{
					// uploadException returns a message, which is then shown to the user.
					String msg = BaseException.uploadException(ErrorInfo.KEY_13003, e);
					UIHelper.ToastMessage(RegisterUserEditPasswordActivity.this, msg);
				}
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pending success messages are removed so the handler does not store a user or log in
		// after the screen is gone.
		if (isRegisterHandler != null)
		{
			if (isRegisterHandler.hasMessages(RegisterUserThread.whatTag))
			{
				isRegisterHandler.removeMessages(RegisterUserThread.whatTag);
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// onPageStart and onPageEnd are paired under the same mpageName so the analytics agent can
		// measure time on this page.
		MobclickAgent.onPageStart(mpageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(mpageName);
		MobclickAgent.onPause(this);
	}

	@SuppressLint("HandlerLeak")
	private class IsRegisterHandler extends Handler
	{
		/**
		 * A weak reference keeps a queued message from holding the activity in memory; if the
		 * activity has been collected, get() returns null and the message is ignored.
		 */
		private WeakReference<RegisterUserEditPasswordActivity> weakReference;

		protected IsRegisterHandler(RegisterUserEditPasswordActivity activity)
		{
			weakReference = new WeakReference<RegisterUserEditPasswordActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				RegisterUserEditPasswordActivity refFragment = weakReference.get();
				if (refFragment != null)
				{
					if (refFragment.isRegisterHandler.hasMessages(RegisterUserThread.whatTag))
					{
						refFragment.isRegisterHandler.removeMessages(RegisterUserThread.whatTag);
					}
					// The button is re-enabled before the result is examined, so the user can
					// retry after both success and failure.
					refFragment.btnConfirm.setEnabled(true);
					refFragment.btnConfirm.setBackgroundResource(R.drawable.yanzhengma_button_confirmafter);
					if (msg.what == RegisterUserThread.whatTagFail && msg.obj != null)
					{
						// A failure message carries a BaseException in obj. Rethrowing it sends
						// control to the BaseException catch below, which shows its error message.
						throw (BaseException) msg.obj;
					}
					// A success message carries the User the thread returned. The locally held
					// password, phone number and code are added to it before it becomes the
					// application's current user.
					if (msg.what == RegisterUserThread.whatTag && msg.obj != null)
					{
						UmengHelper.getInstance(RegisterUserEditPasswordActivity.this).onEventUpload(UmengHelper.EventTypeId.registerAccount);
						User instanceUser = (User) msg.obj;
						instanceUser.setPassWord(reqPwd);
						instanceUser.setMobile(refFragment.phoneNum);
						instanceUser.setMobileCode(refFragment.phoneCode);
						AppContext mAppContext = (AppContext) getApplication();
						mAppContext.setUser(instanceUser);
						loginAfter(RegisterUserEditPasswordActivity.this);
					}
				}

			} catch (BaseException e)
			{
				// The catch blocks reach the enclosing activity directly rather than through the
				// weak reference.
				btnConfirm.setEnabled(true);
				String meg = e.getErrorMessage();
				UIHelper.ToastMessage(RegisterUserEditPasswordActivity.this, meg);
			} catch (Exception e)
			{
				btnConfirm.setEnabled(true);
				// Unexpected errors are reported under KEY_13004, and the returned message is
				// shown as a toast.
				String meg = BaseException.uploadException(ErrorInfo.KEY_13004, e);
				UIHelper.ToastMessage(RegisterUserEditPasswordActivity.this, meg);
			}
		}
	}
}
