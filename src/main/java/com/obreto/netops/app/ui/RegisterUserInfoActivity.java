/*
 * Runs the first registration step: the user enters a phone number, requests an SMS verification
 * code, and the server is asked whether that number already has an account. The get-code button
 * validates the number, starts a countdown on the button and runs SentMobileCodeThread; its result
 * arrives on SendMobileCodeHandler, which sets mobileCode. The confirm button checks the input,
 * then calls UserClient.isRegisterUser on a worker thread and posts the outcome to
 * IsRegisterHandler. That handler either logs in the existing user through AppContext or opens
 * RegisterUserEditPasswordActivity. The fields mobileCode, codePhoneNum, reqPhoneNum and
 * reqPhoneCode are shared by the click listeners, the worker thread and the handlers.
 */
package com.obreto.netops.app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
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
import com.obreto.netops.app.common.StringHelper;
import com.obreto.netops.app.common.UIHelper;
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

public class RegisterUserInfoActivity extends BaseActivity{

	private LinearLayout imageBack;//ActionBar中的返回按钮

	private EditText txtPhoneNum;//输入手机号

	private EditText txtPhoneCode;//输入手机验证码

	private Button btnGetCode;//获取验证码

	private Button btnConfirm;//确定

	/**
	 * Null until SendMobileCodeHandler receives a code result, and reset to null on every get-code
	 * click, so confirm is refused until the latest request has succeeded.
	 */
	private MobileCode mobileCode = null;//检验验证码的实体

	private String reqPhoneCode = null;//手机验证码

	/**
	 * Phone number read when confirm is clicked; the worker thread sends it to the server and
	 * IsRegisterHandler passes it on to the next step.
	 */
	private String reqPhoneNum = null;

	/**
	 * Compared with the typed number at confirm, so a code requested for one number cannot be
	 * submitted with another.
	 */
	private String codePhoneNum = null;//获取验证码时的手机号

	/**
	 * Replaced on each get-code click; onFinish is called when the request fails, ending the
	 * countdown early.
	 */
	private PhoneCountTimer timeCount = null; 

	private Handler isRegisterHandler;//判断是否注册帐号

	/**
	 * whatTagEntity, whatTagEmpty and whatTagFailInteger are the msg.what codes for already
	 * registered, not registered and failure; they only need to differ from each other.
	 */
	private Integer whatTagEntity = 1003;

	private Integer whatTagEmpty = 1004;

	private Integer whatTagFailInteger = -1;

	/**
	 * Created on the first get-code click and reused after that.
	 */
	private Handler sendMobileCodeHandler;//获取验证

	/**
	 * Page name reported to MobclickAgent in onResume and onPause.
	 */
	private final String mpageName = "RegisterUserInfoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  // Any exception during inflation or view binding is reported under KEY_14001 instead of
		  // crashing the activity.
		  try
		  {
		       setContentView(R.layout.activity_register_user_info);
		       addActionBar();
		       setView();
		   } catch (Exception e) {
			  BaseException.uploadException(ErrorInfo.KEY_14001, e);
		   }
	}

	/**
	 * Replaces the standard action bar with the common_title_bar custom view, hides the home icon
	 * and title, sets the title text and makes the back layout call onBackPressed.
	 */
	private void addActionBar(){
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.common_title_bar);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		View v = actionBar.getCustomView();
		TextView textView = (TextView) v.findViewById(R.id.common_title_name_textview);
		textView.setText(R.string.title_activity_register_user_info);
		imageBack = (LinearLayout) v.findViewById(R.id.common_title_home_layout);
		imageBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onBackPressed();				
			}
			
		});
	}

	/**
	 * Must run after setContentView, since findViewById searches that layout; setClick relies on
	 * these four fields being non-null.
	 */
	private void setView(){
		txtPhoneNum = (EditText) findViewById(R.id.register_edittext_phone);
		txtPhoneCode = (EditText) findViewById(R.id.register_edittext_code);
		btnGetCode = (Button) findViewById(R.id.register_button_getcode);
		btnConfirm = (Button) findViewById(R.id.register_button_confirm);
	    setClick();
	}
	
	/**
	 * Enables confirm and swaps its background; within this file only the confirm click disables
	 * it again, while the check is running.
	 */
	private void changeBtnConfrim(){
		btnConfirm.setEnabled(true);
        btnConfirm.setBackgroundResource(R.drawable.yanzhengma_button_confirmafter);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setClick(){

	    // Focusing the code field is what enables the confirm button.
	    txtPhoneCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                {
                    try
                    {
                        changeBtnConfrim();
                    }
                    catch(Exception e)
                    {
                       BaseException.uploadException(ErrorInfo.KEY_14002, e);
                    }
                }
            }
	    });	
		btnGetCode.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				try
				{
					//每次获取验证码前先重置验证码实体
					mobileCode = null;
					// This local shadows the reqPhoneNum field, which is only assigned when
					// confirm is clicked.
					String reqPhoneNum = txtPhoneNum.getText().toString();
					if(!StringHelper.isPhoneNum(reqPhoneNum))
					{
						UIHelper.ToastMessage(RegisterUserInfoActivity.this, "\u975e\u6cd5\u7684\u624b\u673a\u53f7\u7801");
						return;
					}
					// The countdown starts before the request is sent, so the button shows the
					// countdown at once.
					timeCount = new PhoneCountTimer(btnGetCode, R.id.register_button_getcode,
											Color.rgb(0xf3,0x00,0x08), Color.rgb(0x96,0x96,0x96));
					timeCount.start();
					txtPhoneCode.setFocusable(true);
					// Records the number the code was requested for; it is set even if the request
					// later fails.
					codePhoneNum = reqPhoneNum;
					if(sendMobileCodeHandler == null)
					{
						sendMobileCodeHandler = new SendMobileCodeHandler(RegisterUserInfoActivity.this);
					}
				    // The thread sends "Register" as the request type and posts either
				    // SentMobileCodeThread.whatTag with a MobileCode or whatFail with a
				    // BaseException to sendMobileCodeHandler.
				    SentMobileCodeThread rstsc_thread = new SentMobileCodeThread(reqPhoneNum, "Register",sendMobileCodeHandler);
				    rstsc_thread.start();
				}
				catch(Exception e)
				{
					 if(timeCount != null)
					 {
					     timeCount.onFinish();
					 }
					 String error = BaseException.uploadException(ErrorInfo.KEY_14003, e);
					 UIHelper.ToastMessage(RegisterUserInfoActivity.this, error);
				}				
			}
			
		});
		btnConfirm.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				try
				{
					 reqPhoneCode = txtPhoneCode.getText().toString();
					 reqPhoneNum = txtPhoneNum.getText().toString();
					 if(!StringHelper.isPhoneNum(reqPhoneNum))
					 {
						  UIHelper.ToastMessage(RegisterUserInfoActivity.this, "\u975e\u6cd5\u7684\u624b\u673a\u53f7\u7801");
						  return;
					 }
					 // The code must be exactly six characters; an empty field or a five-character
					 // entry such as "12345" is rejected.
					 if(StringHelper.isEmpty(reqPhoneCode) || reqPhoneCode.length() != 6)//判断手机验证码
					  {
						  Toast.makeText(RegisterUserInfoActivity.this,"\u9a8c\u8bc1\u7801\u4e3a6\u4f4d,\u8bf7\u91cd\u65b0\u83b7\u53d6", Toast.LENGTH_LONG).show();
						  txtPhoneCode.setFocusable(true);
						  return;
					 }
					  else if(mobileCode == null || !reqPhoneNum.equals(codePhoneNum))//验证码须是为该手机号获取的，由服务端比对
					 {
						  Toast.makeText(RegisterUserInfoActivity.this,"\u9a8c\u8bc1\u7801\u4e0d\u5408\u6cd5\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165", Toast.LENGTH_LONG).show();
						  txtPhoneCode.setFocusable(true);
						  return;
					 }
					 else
					 {
						 // Disabled so a second check cannot start while one is running;
						 // IsRegisterHandler enables it again on every outcome.
						 btnConfirm.setEnabled(false);
						 if(isRegisterHandler == null)
						 {
							 isRegisterHandler = new IsRegisterHandler(RegisterUserInfoActivity.this);
						 }
						 // The network call runs off the main thread, and each path sends exactly
						 // one message: whatTagEmpty for a null user, whatTagEntity with the user,
						 // or whatTagFailInteger with the exception.
						 new Thread()
						 {
							 public void run()
							 {
								  // The message is obtained from isRegisterHandler, which is
								  // created just before the thread starts, so the message is
								  // delivered to that handler.
								  Message msg = isRegisterHandler.obtainMessage();
								  try
								  {
								      User user = UserClient.isRegisterUser(reqPhoneNum, reqPhoneCode);
								      if(user == null)//说明当前帐号还没有注册,user=null
								      {
								          msg.what = whatTagEmpty;
								      }
								      else{ //表明当前帐号已经注册过了，为user设值。
								    	  msg.what = whatTagEntity;
										  msg.obj = user;
								      }									  
								  }
								  catch(BaseException e)
								  {
									  msg.what = whatTagFailInteger;
									  msg.obj = e;
								  }
								  catch(Exception e)
								  {
									  msg.what = whatTagFailInteger;
									  // Exceptions other than BaseException are wrapped under
									  // KEY_11008 so the handler always receives an error object.
									  msg.obj = AndRunException.newInstance(ErrorInfo.KEY_11008, e);
								  }
							      isRegisterHandler.sendMessage(msg);
							 }
						 }.start();
						
					 }
				}
				catch(Exception e)
				{
					String error = BaseException.uploadException(ErrorInfo.KEY_14006, e);
				    UIHelper.ToastMessage(RegisterUserInfoActivity.this, error);
				}
				
			}
			
		});
	}

	@Override
	public void onResume() {
	    super.onResume();
	    // Starts analytics page tracking; onPause ends it with the same page name.
	    MobclickAgent.onPageStart(mpageName);
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd(mpageName);
	    MobclickAgent.onPause(this);
	}

	@SuppressLint("HandlerLeak")
	private class IsRegisterHandler extends Handler{

		private WeakReference<RegisterUserInfoActivity> weakReference;

		protected IsRegisterHandler(RegisterUserInfoActivity aty){
			weakReference = new WeakReference<RegisterUserInfoActivity>(aty);
		}

		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				RegisterUserInfoActivity aty = weakReference.get();
			    if(aty != null)
			    {
				    // Removes any queued messages with the three result codes, so only the message
				    // now being handled is acted on.
				    if(aty.isRegisterHandler.hasMessages(whatTagEmpty)){ 
					      aty.isRegisterHandler.removeMessages(whatTagEmpty);
				    }
				    if(aty.isRegisterHandler.hasMessages(whatTagEntity))
				    {
				    	  aty.isRegisterHandler.removeMessages(whatTagEntity);
				    }
				    if(aty.isRegisterHandler.hasMessages(whatTagFailInteger))
				    {
				    	  aty.isRegisterHandler.removeMessages(whatTagFailInteger);
				    }
				    btnConfirm.setEnabled(true);
			        // A failure is rethrown so the BaseException catch below shows its error
			        // message.
			        if(msg.what == whatTagFailInteger && msg.obj != null)
			        {
				         throw (BaseException)msg.obj;
			        }
				    else if(msg.what == whatTagEntity && msg.obj != null)//帐号已经存在
				    {
				    	 UIHelper.ToastMessage(RegisterUserInfoActivity.this, "\u6b64\u624b\u673a\u5df2\u6ce8\u518c\u8fc7\u8d26\u53f7\uff0c\u6b63\u5728\u81ea\u52a8\u767b\u5f55...");
				        //已经注册过此账户，自动登录
				         User instanceUser = (User)msg.obj;
				         // The account is given the number the user submitted, stored in
				         // AppContext as the current user, and then loginAfter continues the login
				         // flow.
				         instanceUser.setMobile(aty.reqPhoneNum);
					     AppContext mAppContext = (AppContext)getApplication();
					     mAppContext.setUser(instanceUser);
					     loginAfter(RegisterUserInfoActivity.this);
				    }
				    else if(msg.what == whatTagEmpty)//说明当前帐号还没有注册
				    {
				    	  // For a new account, the number and code go to the password step under
				    	  // the keys "mobile" and "mobileCode".
				    	  Bundle bundle = new Bundle();
				    	  bundle.putString("mobile", aty.reqPhoneNum);
				    	  bundle.putString("mobileCode", aty.reqPhoneCode);
				    	  UIHelper.startNewActivity(RegisterUserInfoActivity.this, RegisterUserEditPasswordActivity.class,bundle);
				    }
			    } 
			}
			catch(BaseException e)
			{
				btnConfirm.setEnabled(true);
				String error = e.getErrorMessage();
				UIHelper.ToastMessage(RegisterUserInfoActivity.this, error);
			}
			catch(Exception e)
			{
				// Other exceptions are reported under KEY_14005, and their message is shown after
				// the button is enabled again.
				btnConfirm.setEnabled(true);
				String error = BaseException.uploadException(ErrorInfo.KEY_14005, e);
				UIHelper.ToastMessage(RegisterUserInfoActivity.this, error);
			}
		}
	}
	@SuppressLint("HandlerLeak")
	private class SendMobileCodeHandler extends Handler
	{
		private WeakReference<RegisterUserInfoActivity> weakReference;

		protected SendMobileCodeHandler(RegisterUserInfoActivity aty){
            weakReference = new WeakReference<RegisterUserInfoActivity>(aty);
		}

		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				RegisterUserInfoActivity aty = weakReference.get();
			    if(aty != null)
			    {
			        // Removes queued success and failure messages, so only this result is used.
			        if(aty.sendMobileCodeHandler.hasMessages(SentMobileCodeThread.whatTag)){ 
			        	aty.sendMobileCodeHandler.removeMessages(SentMobileCodeThread.whatTag);
			        }
			        if(aty.sendMobileCodeHandler.hasMessages(SentMobileCodeThread.whatFail))
			        {
				        aty.sendMobileCodeHandler.removeMessages(SentMobileCodeThread.whatFail);
			        }
		            // On failure the countdown ends and the error is rethrown for display, while
		            // mobileCode stays null and confirm keeps refusing.
		            if(msg.what == SentMobileCodeThread.whatFail && msg.obj != null)
		            {
		    	        if(timeCount != null)
		    		    {
		    		        timeCount.onFinish();
		    		    }
		    	        throw (BaseException)msg.obj;
		            }	
		            else if(msg.what == SentMobileCodeThread.whatTag && msg.obj != null)
		            {
		    	        // Storing the code entity lets the confirm button's mobileCode check pass.
		    	        mobileCode = (MobileCode)msg.obj;
			            if(mobileCode != null)
			            {
			    	        UIHelper.ToastMessage(RegisterUserInfoActivity.this, "\u8bf7\u6ce8\u610f\u67e5\u6536\u9a8c\u8bc1\u7801");
			    	        aty.txtPhoneCode.setFocusable(true);
			            }
		            }
			    }
			}
			catch(BaseException e)
			{
				String error = e.getErrorMessage();
				UIHelper.ToastMessage(RegisterUserInfoActivity.this, error);
			}
			catch(Exception e)
			{
				// Unexpected exceptions are reported under KEY_14004 and their returned message is
				// shown.
				String error = BaseException.uploadException(ErrorInfo.KEY_14004, e);
			    UIHelper.ToastMessage(RegisterUserInfoActivity.this, error);
			}
		}
	}


}
