/*
 * Lets the user change the nickname of a User passed in the intent extras. The field is prefilled
 * with the current name, and the confirm button is enabled only while the text is non-empty.
 * Confirming shows a loading dialog and starts UpdateNickNameThread on a new thread. The thread
 * reports back through UpdateNickNameHandler with message what 8. On that message, a non-empty
 * returned name is stored on the user and in AppContext, RESULT_OK is set, and the screen
 * finishes. Every exit path dismisses the loading dialog first if it is showing.
 */
package com.obreto.netops.app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.obreto.netops.app.R;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.User;
import com.obreto.netops.app.thread.UpdateNickNameThread;
import com.obreto.netops.app.widget.AppLoadingDataDialog;

import java.lang.ref.WeakReference;

public class EditNickNameActivity extends BaseActivity {

	private AppContext mAppContext;
	private LinearLayout imageBack;
	private ImageView cancelImageView;
	private EditText editNickName;
	private Button confirmButton;
	/**
	 * Created in onCreate, before any confirm click can hand it to the worker thread. It holds the
	 * activity only through a WeakReference.
	 */
	private UpdateNickNameHandler mHandler;
	private String oldNickName;
	/**
	 * Built once in onCreate. Each finishing path dismisses it if it is showing, so it is not left
	 * attached to a closed window.
	 */
	private AppLoadingDataDialog loadingDialog;
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_nickname);
		
		mAppContext = AppContext.getAppContext();
		Bundle arg = getIntent().getExtras();
		if(arg != null && arg.containsKey("com.obreto.netops.app.CURRENT_USER_KEY")){
			user = (User)arg.getSerializable("com.obreto.netops.app.CURRENT_USER_KEY");
		}
		mHandler = new UpdateNickNameHandler(new WeakReference<EditNickNameActivity>(this));
		loadingDialog = AppLoadingDataDialog.newInstance(this);
		showActionBar();
	    showPage();
	}
	
	private void showActionBar(){
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.common_title_bar);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View view = actionBar.getCustomView();
		TextView titleView = (TextView) view.findViewById(R.id.common_title_name_textview);
		titleView.setText(R.string.edit_nickname_title);
		imageBack = (LinearLayout) view.findViewById(R.id.common_title_home_layout);
		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				UIHelper.finishActivity(EditNickNameActivity.this);
			}
		});
	}
	
	private void showPage(){
		editNickName = (EditText)findViewById(R.id.edit_nickname_edittext);
		// Prefills only a non-empty name. Otherwise the field starts empty and the check below
		// disables confirm.
		if(user != null && user.getUserName() != null && !user.getUserName().isEmpty()){
			editNickName.setText(user.getUserName());
		}
		cancelImageView = (ImageView)findViewById(R.id.edit_nickname_imageview);
		cancelImageView.setOnClickListener(new OnCancelEditClickListener());
		
		confirmButton = (Button)findViewById(R.id.nickname_confirm_button);
		confirmButton.setOnClickListener(new OnConfirmClickListener());
		// The initial state must be set here because the TextWatcher reacts only to later edits.
		// For example, a prefilled four-character name gives length 4, which enables the button.
		if(editNickName.length() > 0){
			confirmButton.setEnabled(true);
		}else{
			confirmButton.setEnabled(false);
		}
		editNickName.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() > 0){
					confirmButton.setEnabled(true);
				}else{
					confirmButton.setEnabled(false);
				}
			}
			
		});
	}
	
	private class OnCancelEditClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Clearing the text triggers afterTextChanged with length 0, which disables confirm.
			editNickName.setText("");
		}
	}
	
	private class OnConfirmClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// With no user there is nothing to update, so the screen simply closes without setting
			// a result.
			if(user == null){
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				UIHelper.finishActivity(EditNickNameActivity.this);
				return;
			}
			String nickname = editNickName.getText().toString();
			// Empty text closes the screen without an update, although the disabled button
			// normally prevents reaching this branch.
			if(nickname == null || nickname.isEmpty()){
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				UIHelper.finishActivity(EditNickNameActivity.this);
				return;
			}else if(oldNickName != null && !oldNickName.isEmpty() && nickname.equals(oldNickName)){
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				UIHelper.finishActivity(EditNickNameActivity.this);
				return;
			}else{
				try{
					// The result arrives later through mHandler on the main thread. Until then the
					// dialog stays up.
					if(!loadingDialog.isShowing()){
						loadingDialog.setText("确认中...");
						loadingDialog.show();
					}
					new Thread(new UpdateNickNameThread(user,nickname,mHandler)).start();
				}catch (Exception e) {
					if(loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					BaseException.uploadException(ErrorInfo.KEY_36202, e);
				}
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private class UpdateNickNameHandler extends Handler{
		private WeakReference<EditNickNameActivity> weakReference;
		protected UpdateNickNameHandler(WeakReference<EditNickNameActivity> weakReference){
			this.weakReference = weakReference;
		}
		@Override
		public void handleMessage(Message msg) {
			try {
				EditNickNameActivity refActivity = weakReference.get();
				if(refActivity != null){
					// 8: nickname update result
					if(refActivity.mHandler.hasMessages(8)){
						refActivity.mHandler.removeMessages(8);
					}
					Bundle arg = msg.getData();
					switch (msg.what) {
					case 8:
						// The new name comes back under the same key string used for the User
						// extra. A missing or empty name leaves the user and the result unchanged,
						// but the screen still finishes. The caller only refreshes on RESULT_OK.
						String newUserName = arg.getString("com.obreto.netops.app.CURRENT_USER_KEY");
						if(newUserName != null && !newUserName.isEmpty()){
							user.setUserName(newUserName);
							mAppContext.setUser(user);
							EditNickNameActivity.this.setResult(RESULT_OK);
						}
						if(loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
						UIHelper.finishActivity(EditNickNameActivity.this);
						break;
					}
				}
			} catch (Exception e) {
				// On failure the screen stays open. The text returned by uploadException for
				// KEY_36201 is shown as a toast.
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				UIHelper.ToastMessage(EditNickNameActivity.this, BaseException.uploadException(ErrorInfo.KEY_36201, e));
			}
		}
	}
}
