/*
 * Shows the invite record screen: a custom action bar with a back area and an invite-code entry,
 * above an invite record fragment placed in the layout container. Tapping the code entry opens an
 * exchange dialog. A confirmed code is checked locally, then sent by a background thread. That
 * thread returns its result as a Message to a handler, which closes both dialogs, raises the
 * stored coupon count on success and shows a toast. Back, by key or by the title's back area,
 * first closes an open dialog and otherwise opens MainActivity and finishes this screen.
 */
package com.obreto.netops.app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.obreto.netops.app.R;
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.thread.ExchangeCouponByInviteCodeThread;
import com.obreto.netops.app.ui.fragment.InviteRecordFragment;
import com.obreto.netops.app.widget.AppLoadingDataDialog;
import com.obreto.netops.app.widget.CouponExchangeDialog;

import java.lang.ref.WeakReference;

public class InviteRecordActivity extends BaseActivity {
	ActionBar actionBar;
	private LayoutInflater inflater;
	private View inviteTitleView;
	private LinearLayout backLayout;
	private TextView inviteCodeView;
	
	private SherlockFragment inviteRecordFragment;
	/**
	 * Created in onCreate on the main thread, so it is bound to that thread's looper and the
	 * exchange thread's results are handled there.
	 */
	private ExchangeCouponByInviteCodeHandler mExchangeCouponByInviteCodeHandler;
	/**
	 * Shown when an exchange starts and dismissed by the handler on any result or on an exception.
	 */
	private AppLoadingDataDialog mLoadingDialog;
	
	private CouponExchangeDialog mExchangeDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_invite_record);
		
		inflater = LayoutInflater.from(this);
		
		mExchangeCouponByInviteCodeHandler = new ExchangeCouponByInviteCodeHandler(new WeakReference<InviteRecordActivity>(this)); 
		mLoadingDialog = AppLoadingDataDialog.newInstance(this);
		
		mExchangeDialog = CouponExchangeDialog.newInstance(this);
		mExchangeDialog.setCodeHint(R.string.invite_code_hint);
		mExchangeDialog.setTitle(R.string.invite_code_title);
		mExchangeDialog.setOnClickListener(new CouponExchangeDialog.OnClickListener() {
			@Override
			public void cancel() {
			}

			@Override
			public void confirm(String code) {
				// validateCode returns error text, with an empty string meaning the code passed; a
				// non-empty result is shown as a toast and nothing is sent.
				String error = CouponExchangeDialog.validateCode(ConstantHelper.ExchangeCodeType.InviteCode, code);
				if (!error.isEmpty()) {
					Toast.makeText(InviteRecordActivity.this, error, Toast.LENGTH_SHORT).show();
				} else {
					// The exchange runs off the main thread and reports back through the handler,
					// which also dismisses the loading dialog shown here.
					new Thread(new ExchangeCouponByInviteCodeThread(code, mExchangeCouponByInviteCodeHandler)).start();
					mLoadingDialog.show();
				}
			}
		});
		
		showActionBar();
		showPage();
	}

	@SuppressLint("InflateParams")
	private void showActionBar() {
		
		inviteTitleView = inflater.inflate(R.layout.invite_record_title, null);
		backLayout = (LinearLayout)(inviteTitleView.findViewById(R.id.back_layout));
		// Acts on ACTION_DOWN rather than on a click, and returning true for every event consumes
		// the whole touch sequence.
		backLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// Touching back while the exchange dialog is open only closes the dialog, the
					// same as the back-key handling in onKeyDown.
					if (mExchangeDialog.isShowing()) {
						mExchangeDialog.dismiss();
					} else {
						UIHelper.startNewActivity(InviteRecordActivity.this, MainActivity.class);
						UIHelper.finishActivity(InviteRecordActivity.this);
					}
					break;
				}
				return true;
			}
		});
		inviteCodeView = (TextView)(inviteTitleView.findViewById(R.id.invite_code_textview));
		inviteCodeView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					mExchangeDialog.show();
					break;
				}
				return true;
			}
		});
		
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		
		// MATCH_PARENT on both axes makes the inflated title fill the action bar instead of
		// keeping its own size.
		actionBar.setCustomView(inviteTitleView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
	}

	@SuppressLint("ClickableViewAccessibility")
	private void showPage() {
		// Called on every onCreate; a fragment the framework restored after recreation is reused
		// instead of adding a second one.
		inviteRecordFragment = (SherlockFragment) getSupportFragmentManager().findFragmentById(R.id.invite_record_layout);
		if (inviteRecordFragment != null) {
			return;
		}
		inviteRecordFragment = createInviteRecordFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.invite_record_layout, inviteRecordFragment);
		transaction.commit();
	}

	private SherlockFragment createInviteRecordFragment() {
		return InviteRecordFragment.newInstance();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if (mExchangeDialog.isShowing()) {
        		mExchangeDialog.dismiss();
        	} else {
        		UIHelper.startNewActivity(this, MainActivity.class);
        		finish();
        	}
        }
        // False for every key, including back, so the event is reported as not consumed after the
        // dialog or navigation step.
        return false ;   
	}
	
	@SuppressLint("HandlerLeak")
	private class ExchangeCouponByInviteCodeHandler extends Handler {
		/**
		 * Weak, so a message arriving after the activity is gone finds null and does nothing.
		 */
		private WeakReference<InviteRecordActivity> reference = null;

		protected ExchangeCouponByInviteCodeHandler(
				WeakReference<InviteRecordActivity> reference) {
			this.reference = reference;
		}

		// what 37: exchange succeeded, what 38: exchange failed
		@Override
		public void handleMessage(Message msg) {
			try {
			InviteRecordActivity refActivity = reference.get();

			if (refActivity != null) {
				// Drops at most one kind of queued result: pending messages with what 37 if any,
				// otherwise those with what 38, so a queued duplicate of that kind is not handled
				// afterwards.
				if (refActivity.mExchangeCouponByInviteCodeHandler
						.hasMessages(37)) {
					refActivity.mExchangeCouponByInviteCodeHandler
							.removeMessages(37);
				} else if (refActivity.mExchangeCouponByInviteCodeHandler
						.hasMessages(38)) {
					refActivity.mExchangeCouponByInviteCodeHandler
							.removeMessages(38);
				}
				
				if (mExchangeDialog.isShowing()) 
					mExchangeDialog.dismiss();
				if (mLoadingDialog.isShowing())
					mLoadingDialog.dismiss();
				
				switch (msg.what) {
					case 37:
						// arg1 is added to the stored coupon count only when positive; for
						// example, a count of 3 and arg1 of 2 stores 5, while 0 leaves it
						// unchanged.
						if (msg.arg1 > 0) {
							final AppContext mAppContext = AppContext.getAppContext();
							mAppContext.setMyCouponsCount(
									mAppContext.getMyCouponsCount() + msg.arg1);
						}
						Toast.makeText(InviteRecordActivity.this, "兑换成功！红包已发到你的账户中。", Toast.LENGTH_SHORT).show();
						break;
					case 38:
						// The failure message must carry a BaseException in obj; any other object
						// makes the cast throw, which lands in the catch below.
						BaseException ex = (BaseException) msg.obj;
						UIHelper.ToastMessage(InviteRecordActivity.this, ex.getErrorMessage());
						break;
					}
				}
			} catch (Exception e) {
				// Any exception while handling is reported under a fixed error key, and both
				// dialogs are still closed so the screen is not left covered by the loading
				// dialog.
				BaseException.uploadException(ErrorInfo.KEY_10101, e);
				if (mExchangeDialog.isShowing()) 
					mExchangeDialog.dismiss();
				if (mLoadingDialog.isShowing())
					mLoadingDialog.dismiss();
			}
		}
	}
}
