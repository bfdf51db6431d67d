/*
 * Personal center screen. It shows the current user's nickname and offers three actions: edit
 * nickname, change password, and log out after a confirmation alert. The user is read from
 * AppContext and looked up again on click if it was null. Users with a login type but no mobile
 * number are sent to RegisterUserInfoActivity by both edit actions. The nickname edit opens
 * EditNickNameActivity for a result, and on RESULT_OK this screen rereads the user from AppContext
 * to refresh the displayed name.
 */
package com.obreto.netops.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.obreto.netops.app.R;
import com.obreto.netops.app.common.AlertDialogHelper;
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.User;
import com.umeng.analytics.MobclickAgent;

public class EditPersonalInfoActivity extends BaseActivity{
	/**
	 * onActivityResult checks for this code, and the nickname is refreshed only when both this
	 * code and RESULT_OK come back.
	 */
	public static final int EditNickNameRequestCode = 1;
	
	private final String mpageName = "EditPersonalInfoActivity";
	
	private AppContext mAppContext;
	private LinearLayout imageBack;
	private User user;
	
	private RelativeLayout editNickNameLayout;
	private TextView nicknameTextView;
	private RelativeLayout editPwdLayout;
	
	private Button btnLoginOut;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		
		mAppContext = AppContext.getAppContext();
		// This may be null. The click listeners retry the lookup before acting.
		user = mAppContext.getUser_2();
		showActionBar();
	    showPage();
	   
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data){
		// The user is reread from AppContext rather than from data, because EditNickNameActivity
		// sets RESULT_OK without returning an Intent.
		if(resultCode == RESULT_OK && requestCode == EditNickNameRequestCode){
			user = mAppContext.getUser_2();
			if(user != null)
				nicknameTextView.setText(user.getUserName());
		}
	}
	
	private void showActionBar(){
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.common_title_bar);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View view = actionBar.getCustomView();
		TextView titleView = (TextView) view.findViewById(R.id.common_title_name_textview);
		titleView.setText(R.string.title_activity_person_center);
		imageBack = (LinearLayout) view.findViewById(R.id.common_title_home_layout);
		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The back area does not just finish this screen. It opens MainActivity through
				// UIHelper, passing an int under the user key.
				Bundle bundle = new Bundle();
				bundle.putInt("com.obreto.netops.app.CURRENT_USER_KEY",25);
				UIHelper.startNewActivity2(EditPersonalInfoActivity.this, MainActivity.class,bundle, ConstantHelper.StartActivityAnim.two);
			}
		});
	}
	
	private void showPage(){
		editNickNameLayout = (RelativeLayout)findViewById(R.id.edit_nickname_layout);
		editNickNameLayout.setOnClickListener(new OnModifyNickNameClickListener());
		nicknameTextView = (TextView)findViewById(R.id.nickname_textview);
		// A null or empty name falls back to the placeholder string resource.
		if(user != null && user.getUserName() != null && !user.getUserName().isEmpty()){
			nicknameTextView.setText(user.getUserName());
		}else{
			nicknameTextView.setText(R.string.nickname_text);
		}
		editPwdLayout = (RelativeLayout)findViewById(R.id.edit_pwd_layout);
		editPwdLayout.setOnClickListener(new OnModifyPasswordClickListener());
		
		btnLoginOut = (Button)findViewById(R.id.logout_button);
		btnLoginOut.setOnClickListener(new OnLogoutClickListener());
	}
	
	private class OnLogoutClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			try{
				// Logout runs only after the user confirms in the alert. Failures in showing the
				// alert and in the confirmed action are both reported under KEY_12002.
				AlertDialogHelper.showCustomerAlert(EditPersonalInfoActivity.this,R.string.app_loginout_msg,
						new View.OnClickListener(){
							@Override
							public void onClick(View arg0) {
								try{
									// loginOut starts LoginActivity before this screen finishes,
									// so the user lands on the login screen.
									loginOut();
								    EditPersonalInfoActivity.this.finish();
								}catch (Exception e) {
									BaseException.uploadException(ErrorInfo.KEY_12002, e);
								}
							}
					    });
					
			}catch (Exception e) {
				BaseException.uploadException(ErrorInfo.KEY_12002, e);
			}
		}		
	}
	
	
	private class OnModifyNickNameClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(user == null)
				user = mAppContext.getUser_2();
			if(user != null){
				String usertype = user.getLoginType();
	    		String mobile = user.getMobile();
	    		// The nickname and password listeners share this test. For example, a non-empty
	    		// login type with a null mobile goes to registration and closes this screen, while
	    		// any user with a mobile number goes on to the normal edit path.
	    		if(usertype != null && !usertype.isEmpty() && mobile == null){	//社交用户注册
	    			UIHelper.startNewActivity(EditPersonalInfoActivity.this, RegisterUserInfoActivity.class);
	    			EditPersonalInfoActivity.this.finish();
	    		}else{
	    			// The User is serialized under the key that EditNickNameActivity reads, and
	    			// the request code ties the result back to onActivityResult.
	    			Intent intent = new Intent(EditPersonalInfoActivity.this, EditNickNameActivity.class);
	    			Bundle bundle = new Bundle();
	    			bundle.putSerializable("com.obreto.netops.app.CURRENT_USER_KEY", user);
	    			intent.putExtras(bundle);
	    			EditPersonalInfoActivity.this.startActivityForResult(intent,EditNickNameRequestCode);
	    			EditPersonalInfoActivity.this.overridePendingTransition(R.anim.activity_translate_in,
							R.anim.activity_translate_not_move);
	    		}
			}
		}		
	}
	
	private class OnModifyPasswordClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			try{
				if(user == null)
					user = mAppContext.getUser_2();
				if(user == null){
					UIHelper.ToastMessage(EditPersonalInfoActivity.this, "无法获取用户信息");
				}else{
					String usertype = user.getLoginType();
		    		String mobile = user.getMobile();
		    		if(usertype != null && !usertype.isEmpty() && mobile == null){	//社交用户注册
		    			UIHelper.startNewActivity(EditPersonalInfoActivity.this, RegisterUserInfoActivity.class);
		    			EditPersonalInfoActivity.this.finish();
		    		}else if(mobile != null){
		    			Bundle bundle = new Bundle();
		    			bundle.putString("mobile", mobile);
		    			bundle.putString("mobileCode", user.getMobileCode() == null ? "123456" : user.getMobileCode());
		    			// The reset type value comes from the PersonCenter entry of
		    			// ConstantHelper's enum and tells ResetPasswordActivity which flow it was
		    			// opened from.
		    			bundle.putLong("com.obreto.netops.app.ui.ResetEditPasswordActivity.key", ConstantHelper.ResetPasswordType.PersonCenter.getValue());
		    			UIHelper.startNewActivity(EditPersonalInfoActivity.this, ResetPasswordActivity.class,bundle);
		    			EditPersonalInfoActivity.this.finish();
		    		}
				}
			}catch (Exception e) {
				BaseException.uploadException(ErrorInfo.KEY_12002, e);			}
		}		
	}
	
	private void loginOut(){
    	AppContext mContext = AppContext.getAppContext();
    	// The session is cleared first and the login type reset to personal login before
    	// LoginActivity opens.
    	mContext.Logout();
    	mContext.setLoginType(ConstantHelper.LoginType.PERSONER_LOGIN.getValue());
    	UIHelper.startNewActivity(EditPersonalInfoActivity.this, LoginActivity.class,null, ConstantHelper.StartActivityAnim.def);	
	}
	
	@Override  
	public void onResume() {  
	    super.onResume();
	    MobclickAgent.onPageStart(mpageName);
	    MobclickAgent.onResume(this);  
	}  
	@Override  
	public void onPause() {  
	    super.onPause();
	    MobclickAgent.onPageEnd(mpageName);
	    MobclickAgent.onPause(this);  
	}  
}
