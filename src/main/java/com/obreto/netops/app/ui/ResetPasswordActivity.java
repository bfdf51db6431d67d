/*
 * Screen where the user types a new password twice and submits it, either to recover a forgotten
 * password or to change it from the personal centre. onCreate builds the title bar and inputs,
 * then initData reads the reset type, phone number and verification code from the launching
 * intent. The confirm button validates the input and runs the server call on a worker thread. That
 * thread posts a success or failure Message to ResetPasswordCodeHandler on the main thread. On
 * success the handler merges the returned user into the app-wide user through Convert, opens
 * MainActivity and finishes this screen.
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
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.common.UmengHelper;
import com.obreto.netops.app.exception.AndRunException;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.logic.UserClient;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.User;
import com.obreto.netops.app.widget.AppLoadingDataDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 
 * 
 * 重置密码
 * 
 */

public class ResetPasswordActivity extends BaseActivity {
	 private LinearLayout imageBack;
	 private TextView titleBar;
	 /**
	  * Message.what codes shared by the worker thread and the handler; both sides must compare
	  * against these same fields.
	  */
	 private int resetPasswordWhattag=2010;//返回成功
	 private int whatTagFailInteger=-1;//返回失败
	 private AppLoadingDataDialog loadingDialog;
	 private AppContext mAppContext;
	 private EditText txtPassword,txtPasswordagain;
	 private  Handler resetPasswordHandler;
	 private  Button btnConfirm;
	 private  String phoneNum;
	 private  String phoneCode;
	 private  String reqPwd;
	 private  User user;
	 private  Long resetPwdType;
	 /**
	  * Page name given to both the page start call in onResume and the page end call in onPause,
	  * so the two stay paired.
	  */
	 private final String mpageName="ResetPasswordActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.reset_password);
		// The dialog is created before showActionBar because the back button's listener reads it.
		loadingDialog=AppLoadingDataDialog.newInstance(this);
		showActionBar();
		showPage();
		// initData runs last because it needs mAppContext from showPage and titleBar from
		// showActionBar.
		initData();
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

		titleBar = (TextView) actionBarView.findViewById(R.id.common_title_name_textview);
		titleBar.setText(R.string.title_activity_reset_password);

		imageBack = (LinearLayout) actionBarView.findViewById(R.id.common_title_home_layout);
		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading dialog is dismissed before leaving so it does not stay up over a
				// finishing activity.
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}	
				ResetPasswordActivity.this.onBackPressed();
			}
		});
	}

	private void showPage(){
		if (mAppContext == null) {
			mAppContext = AppContext.getAppContext();
		}	 
		txtPassword=(EditText)findViewById(R.id.new_password_edittext);
		txtPasswordagain=(EditText)findViewById(R.id.confirm_password_edittext);
		// The handler holds this activity only through a weak reference.
		resetPasswordHandler=new ResetPasswordCodeHandler(new WeakReference<ResetPasswordActivity>(this));		 
		btnConfirm=(Button)findViewById(R.id.confirm_password_button);
		btnConfirm.setOnClickListener(new android.view.View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				editPassword();
			}
		});

	}
	private void initData(){
		try {
			Intent intent = getIntent();
			Bundle bundle=intent.getExtras();//得到传过来的bundle 
		    // A missing key yields -1, which matches neither type, so phoneNum stays null and
		    // pressing confirm shows the empty-phone toast.
		    resetPwdType=bundle.getLong("com.obreto.netops.app.ui.ResetEditPasswordActivity.key",-1L);//重置密码类型
		    if(resetPwdType.longValue()==ConstantHelper.ResetPasswordType.Forgot.getValue()){
		    	phoneNum = bundle.getString("mobile");//手机号码
				phoneCode=bundle.getString("mobileCode");//验证码
		    }else if(resetPwdType.longValue()==ConstantHelper.ResetPasswordType.PersonCenter.getValue()){
		    	user=mAppContext.getUser_2();//登录用户
		    	// When the extras lack the mobile or code, the logged-in user's values are used,
		    	// or fixed defaults if no user is logged in.
		    	phoneNum = bundle.getString("mobile",user==null?"13800000000":user.getMobile());//手机号码
				phoneCode=bundle.getString("mobileCode",user==null?"123456":user.getMobileCode());//验证码
				titleBar.setText(R.string.person_center_textview_password);
		    	 
		    }

		} catch (Exception e) {
			// Any failure here, such as intent extras being null, is reported under KEY_15002 and
			// leaves the fields null while the screen stays open.
			BaseException.uploadException(ErrorInfo.KEY_15002, e);		
		}
		

	}
	private void editPassword() {
		try {
			reqPwd = null;			
			reqPwd=txtPassword.getText().toString();
			String reqPwdagain=txtPasswordagain.getText().toString();
			// Checks run in order and only the first failing one shows a toast, so the network
			// call starts only when all four pass.
			if(phoneNum==null||phoneNum.isEmpty()){
				Toast.makeText(ResetPasswordActivity.this, "手机号为空，请返回上界面设置",Toast.LENGTH_LONG).show();
			}
			else if(phoneCode==null||phoneCode.isEmpty()){
				Toast.makeText(ResetPasswordActivity.this, "手机验证码为空，请返回上界面设置",Toast.LENGTH_LONG).show();

			}
			else if(reqPwd.length()<6||reqPwd.length()>12){
				Toast.makeText(ResetPasswordActivity.this, "密码长度为6~12位,请设置",Toast.LENGTH_LONG).show();
				txtPassword.setFocusable(true);
			}
			else if(!reqPwd.equals(reqPwdagain)){
				Toast.makeText(ResetPasswordActivity.this, "两次密码不一致,请重新设置",Toast.LENGTH_LONG).show();
				txtPasswordagain.setFocusable(true);
			}
			else{
				if(!loadingDialog.isShowing()){
					loadingDialog.setText("确认中...");
					loadingDialog.show();
				}			
				// The server call runs off the main thread, and its result reaches the UI only
				// through the handler.
				new Thread(){
					public void run() {
						Message msg=resetPasswordHandler.obtainMessage();
						User resuser=null;
						try {	
							if(resetPwdType.longValue()==ConstantHelper.ResetPasswordType.Forgot.getValue()){
								resuser=UserClient.resetPassword(phoneNum,
										phoneCode, reqPwd);
							}
							// In the personal-centre case user may still be null from initData, so
							// it is read again before its id and session key are sent.
							if(resetPwdType.longValue()==ConstantHelper.ResetPasswordType.PersonCenter.getValue()){					
								if(user==null){
									user=mAppContext.getUser_2();	
								}
								resuser=UserClient.updateUserInfo(phoneNum, user.getId(),
										reqPwd, user.getSessionKey());
							}
							msg.what=resetPasswordWhattag;
							msg.obj=resuser;
						} catch (BaseException e) {
							msg.what=whatTagFailInteger;
			                msg.obj=e;							
						}
						catch (Exception e) {	 		
							msg.what=whatTagFailInteger;
							msg.obj=AndRunException.newInstance(ErrorInfo.KEY_15006, e);						 
						}
						resetPasswordHandler.sendMessage(msg);
					};
				}.start();			
			}

		} catch (Exception e) {
			// This path covers only errors raised before the worker thread starts; errors inside
			// the thread arrive through the handler.
			if(loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			String meg = BaseException.uploadException(ErrorInfo.KEY_15003, e);
			UIHelper.ToastMessage(this,meg);
		}
	}

	@SuppressLint("HandlerLeak")
	private class ResetPasswordCodeHandler extends Handler {		 
		private   WeakReference<ResetPasswordActivity> weakReference ;
		protected ResetPasswordCodeHandler(WeakReference<ResetPasswordActivity>  wk){
			weakReference=wk;
		}
		@Override
		public void handleMessage(Message msg) {
			try {
				ResetPasswordActivity refFragment = weakReference.get();
				if (refFragment != null) {	  			  
					// Any further queued results with either code are dropped, so only this
					// message is acted on.
					if (refFragment.resetPasswordHandler
							.hasMessages(resetPasswordWhattag)) {
						refFragment.resetPasswordHandler
								.removeMessages(resetPasswordWhattag);
					}
					if (refFragment.resetPasswordHandler
							.hasMessages(whatTagFailInteger)) {
						refFragment.resetPasswordHandler
								.removeMessages(whatTagFailInteger);
					}
					if (msg.what == whatTagFailInteger && msg.obj != null) {
						// The error is rethrown so the BaseException catch below dismisses the
						// dialog and toasts its message.
						throw (BaseException) msg.obj;
					} else if (msg.what == resetPasswordWhattag
							&& msg.obj != null) {
						User instanceUser =(User) msg.obj;
						// Convert folds the returned user into the cached one before it replaces
						// the app-wide user.
						mAppContext.setUser(refFragment.Convert(instanceUser));
						if(resetPwdType.longValue()==ConstantHelper.ResetPasswordType.Forgot.getValue()){
							UmengHelper.getInstance(ResetPasswordActivity.this).onEventUpload(UmengHelper.EventTypeId.userPasswordReset);
							UIHelper.startNewActivity(ResetPasswordActivity.this, MainActivity.class);								
							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							finish();

						}
						else if(resetPwdType.longValue()==ConstantHelper.ResetPasswordType.PersonCenter.getValue()){
							UmengHelper.getInstance(ResetPasswordActivity.this).onEventUpload(UmengHelper.EventTypeId.userInfoUpdate);

							Bundle bundle = new Bundle();
							// This extra tells MainActivity to open the personal centre page.
							bundle.putInt("com.obreto.netops.app.ui.JumpToPage.JUMP_TO_KEY",
									ConstantHelper.JumpTo.PERSONAL_CENTER.getValue());							
							UIHelper.startNewActivity(ResetPasswordActivity.this, MainActivity.class,bundle);
							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							finish();

						}

					}
				}
			} catch (BaseException e0) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				String meg=e0.getErrorMessage();
				UIHelper.ToastMessage(ResetPasswordActivity.this,  meg);
			} catch (Exception e) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				String meg = BaseException
						.uploadException(ErrorInfo.KEY_15004, e);
				UIHelper.ToastMessage(ResetPasswordActivity.this,
						meg);
			}

		}
	}
	/**
	 * Builds the user to store after a successful reset. It starts from the cached user, then the
	 * app context's user, or else a new User carrying only the returned id. It overwrites the
	 * mobile and code when they are known and always overwrites the password. The session key,
	 * picture path and user name are copied only when the server returned them non-empty. The
	 * result is also kept in the user field.
	 */
	private User Convert(User localUser){
		if(user==null){
			user=mAppContext.getUser_2();
			if (user == null) {
				user = new User();
				user.setId(localUser.getId());				 
			}
		}
		if (phoneCode!= null) {
			user.setMobileCode(phoneCode);			 
		}
		if (phoneNum != null) {
			user.setMobile(phoneNum);			 
		}
		user.setPassWord(reqPwd);

		String sessionKey = localUser.getSessionKey();
		if (sessionKey != null) {
			if (!sessionKey.isEmpty()) {
				user.setSessionKey(localUser.getSessionKey());
				 
			}
		}
		String  picPath=localUser.getPicPath();
		if(picPath!=null){
			if (!picPath.isEmpty()) {
				user.setPicPath(picPath);
				 
			}
		}
        String userName=localUser.getUserName();
		if(userName!=null){
			if (!userName.isEmpty()) {
				user.setUserName(userName);
				 
			}
		}
		return user;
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
