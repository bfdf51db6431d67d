/*
 * Collects a phone number, asks for an SMS verification code on a background thread, then passes
 * the number and the entered code to ResetPasswordActivity. getValidateCode starts a countdown on
 * the request button, saves the number in codePhoneNum and starts SentMobileCodeThread. That
 * thread reports back through SendValidateCodeHandler, which stores a successful MobileCode in
 * mobileCode. ValidateConfirm goes ahead only once mobileCode is set, the code has six characters
 * and the number still matches codePhoneNum. onResume and onPause report the page to MobclickAgent
 * analytics.
 */
package com.obreto.netops.app.ui;

import android.annotation.SuppressLint;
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
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.StringHelper;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.MobileCode;
import com.obreto.netops.app.thread.SentMobileCodeThread;
import com.obreto.netops.app.timer.PhoneCountTimer;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class ValidatePhoneNumberActivity extends BaseActivity {
	private LinearLayout imageBack;
	private TextView titleBar;
	private Button btnConfirm, btnGetCode;
	private EditText txtCode, txtPhoneNum;
	private AppContext mAppContext;
	/**
	 * Set by the handler when a send succeeds and cleared at the start of every new request;
	 * ValidateConfirm refuses to continue while it is null.
	 */
	private MobileCode mobileCode = null;
	/**
	 * Compared with the field's current text on confirm, so a number edited after the code was
	 * requested is rejected.
	 */
	private String codePhoneNum = null; // 获取验证码时的手机号
	private Handler sendValidateCodeHandler;
	private PhoneCountTimer timeCount = null;
	private final String mpageName="ValidatePhoneNumberActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.validate_phonenumber);
		mAppContext = AppContext.getAppContext();
		// Created before showPage wires the buttons, so the handler exists before any request
		// thread can post to it.
		sendValidateCodeHandler = new SendValidateCodeHandler(this);
		showActionBar();
		showPage();

	}

	/**
	 * 显示标题栏
	 */
	private void showActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.common_title_bar);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View actionBarView = actionBar.getCustomView();

		titleBar = (TextView) actionBarView
				.findViewById(R.id.common_title_name_textview);
		titleBar.setText(R.string.title_activity_reset_password);

		imageBack = (LinearLayout) actionBarView
				.findViewById(R.id.common_title_home_layout);
		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ValidatePhoneNumberActivity.this.onBackPressed();
			}
		});
	}

	private void showPage() {
		txtCode = (EditText) findViewById(R.id.validate_code_edittext);
		txtPhoneNum = (EditText) findViewById(R.id.phonenumber_edittext);
		OnViewClickListener clickListener = new OnViewClickListener();
		btnGetCode = (Button) findViewById(R.id.get_validate_code_button);
		btnGetCode.setOnClickListener(clickListener);

		btnConfirm = (Button) findViewById(R.id.validate_confirm_button);
		btnConfirm.setOnClickListener(clickListener);
		// The confirm button is enabled and restyled only when the code field gains focus; nothing
		// in this class disables it again.
		txtCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					btnConfirm.setEnabled(true);
					btnConfirm
							.setBackgroundResource(R.drawable.yanzhengma_button_confirmafter);
				}
			}
		});

	}

	private class OnViewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.get_validate_code_button: {
				getValidateCode();
			}
				break;
			case R.id.validate_confirm_button: {
				ValidateConfirm();
			}
				break;
			default:
				break;
			}
		}

	}

	@SuppressLint("HandlerLeak")
	private class SendValidateCodeHandler extends Handler {
		/**
		 * Held weakly so a message still queued after the activity is gone does not keep it
		 * reachable; a cleared reference makes handleMessage do nothing.
		 */
		private WeakReference<ValidatePhoneNumberActivity> weakReference;

		protected SendValidateCodeHandler(ValidatePhoneNumberActivity r) {
			weakReference = new WeakReference<ValidatePhoneNumberActivity>(r);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				ValidatePhoneNumberActivity refActivity = weakReference.get();
				if (refActivity != null) {
					// Any still-pending success or failure messages are dropped, so only the
					// message being handled now takes effect.
					if (refActivity.sendValidateCodeHandler
							.hasMessages(SentMobileCodeThread.whatTag)) {
						refActivity.sendValidateCodeHandler
								.removeMessages(SentMobileCodeThread.whatTag);
					}
					if (refActivity.sendValidateCodeHandler
							.hasMessages(SentMobileCodeThread.whatFail)) {
						refActivity.sendValidateCodeHandler
								.removeMessages(SentMobileCodeThread.whatFail);
					}
					if (msg.what == SentMobileCodeThread.whatFail
							&& msg.obj != null) {
						if (timeCount != null) {
							timeCount.onFinish();
						}
						// The failure is rethrown into the local catch so it shares the
						// BaseException toast path; the countdown's onFinish is called first.
						throw (BaseException) msg.obj;
					} else if (msg.what == SentMobileCodeThread.whatTag
							&& msg.obj != null) {
						mobileCode = (MobileCode) msg.obj;
						if (mobileCode != null) {
							UIHelper.ToastMessage(ValidatePhoneNumberActivity.this,
									"请注意查收验证码");
							txtCode.setFocusable(true);
						}

					}
				}
			} catch (BaseException e0) {
				String meg = e0.getErrorMessage();
				UIHelper.ToastMessage(ValidatePhoneNumberActivity.this, meg);
			} catch (Exception e) {
				// Any other error goes through uploadException with KEY_16005, and the text it
				// returns is shown as a toast.
				String meg = BaseException
						.uploadException(ErrorInfo.KEY_16005, e);
				UIHelper.ToastMessage(ValidatePhoneNumberActivity.this, meg);
			}

		}
	}

	private void getValidateCode() {
		try {
			// Cleared so a code from an earlier request cannot satisfy ValidateConfirm while this
			// request is pending or after it fails.
			mobileCode = null;
			String reqPhoneNum = txtPhoneNum.getText().toString();
			if (!StringHelper.isPhoneNum(reqPhoneNum)) {
				UIHelper.ToastMessage(this, "非法的手机号码");
			}

			else {
				// 发送验证码
				timeCount = new PhoneCountTimer(btnGetCode,
						R.id.get_validate_code_button, 0xfff30008, 0xff969696);
				timeCount.start();
				txtCode.setFocusable(true);
				codePhoneNum = reqPhoneNum;
				// The result comes back on sendValidateCodeHandler, either as whatTag with a
				// MobileCode or as whatFail with a BaseException.
				new SentMobileCodeThread(reqPhoneNum, "UpdatePassword",
						sendValidateCodeHandler).start();

			}
		} catch (Exception e) {
			// If starting the request throws, the countdown's onFinish is called straight away
			// before the error is reported with KEY_16003.
			if (timeCount != null) {
				timeCount.onFinish();
			}
			String meg = BaseException.uploadException(ErrorInfo.KEY_16003, e);
			UIHelper.ToastMessage(this, meg);
		}
	}
	
	private void ValidateConfirm() {
		try {
			String reqPhoneNum;
			String reqPhoneCode;	
			if (mobileCode == null) {
				UIHelper.ToastMessage(this, "请先获取验证码");
			}
			else{
			reqPhoneNum=txtPhoneNum.getText().toString();
			reqPhoneCode=txtCode.getText().toString();
			if (!StringHelper.isPhoneNum(reqPhoneNum)) {
				UIHelper.ToastMessage(this, "非法的手机号码");
			}
		   else if(StringHelper.isEmpty(reqPhoneCode)||reqPhoneCode.length()!=6){
				Toast.makeText(ValidatePhoneNumberActivity.this, "验证码为6位,请重新获取",
						Toast.LENGTH_LONG).show();
				txtCode.setFocusable(true);
		   }
		   else if(!reqPhoneNum.equals(codePhoneNum)){
				Toast.makeText(ValidatePhoneNumberActivity.this, "验证码不合法，请重新输入",
						Toast.LENGTH_LONG).show();
				txtCode.setFocusable(true);
		   }
		   else{
			    // The bundle carries the number, the entered code and the Forgot reset-type value
			    // for the next screen.
			    Bundle bundle=new Bundle();
			    bundle.putString("mobile",reqPhoneNum);
			    bundle.putString("mobileCode", reqPhoneCode);
			    bundle.putLong("com.obreto.netops.app.ui.ResetEditPasswordActivity.key", 
				    ConstantHelper.ResetPasswordType.Forgot.getValue());//重置密码类型
				UIHelper.startNewActivity(ValidatePhoneNumberActivity.this, 
						ResetPasswordActivity.class,bundle, ConstantHelper.StartActivityAnim.def);	 
		   }	
			}
			
		} catch (Exception e) {
			String meg = BaseException.uploadException(ErrorInfo.KEY_16004, e);
			UIHelper.ToastMessage(this, meg);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//统计页面
		MobclickAgent.onPageStart(mpageName);
		MobclickAgent.onResume(this);
	}
	
	@Override
	 public void onPause() {
		 super.onPause();
		//统计页面
		MobclickAgent.onPageEnd(mpageName);
		MobclickAgent.onPause(this);
	  }
}
