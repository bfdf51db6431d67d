/*
 * An input dialog for typing a code, with title, message, hint, confirm text and input type
 * configured through setters before show. The setters only store values. show applies each one,
 * preferring a non-empty string over a positive resource id, then clears the field and opens the
 * soft keyboard. Confirm passes the trimmed input to the listener only when it is non-empty and
 * leaves the dialog open, so the caller decides when to close it. Cancel notifies the listener and
 * then dismisses. validateCode is a static check that returns an error message, or an empty string
 * when the input passes.
 */
package com.obreto.netops.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obreto.netops.app.R;
import com.obreto.netops.app.common.AppUtilsHelper;
import com.obreto.netops.app.common.ConstantHelper;

import java.util.regex.Pattern;

public class CouponExchangeDialog extends AlertDialog {
	private OnClickListener mListener;
	
	private TextView mTitleTextView;
	private TextView mContentTextView;
	private EditText mInputText;
	private Button mConfirmButton; 
	private Button mCancelButton;
	/**
	 * 0 means unset: show then keeps the layout's input type.
	 */
	private int inputType;
	
	/**
	 * Each text property has a resource id and a string form; when both are set, show uses the
	 * string, and an id of 0 means unset.
	 */
	private int titleResid;
	private String titleString;
	private int contentResid;
	private String contentString;
	private int codeHintResid;
	private String codeHintString;
	private int confirmButtonTextResid;
	private String confirmButtonTextString;

	public static CouponExchangeDialog newInstance(Context context) {
        CouponExchangeDialog dialog = new CouponExchangeDialog(context);
        dialog.setCancelable(false);
        // Requested here because a window feature must be set before onCreate calls
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

	protected CouponExchangeDialog(Context context) {
		super(context);
	}
	
	protected CouponExchangeDialog(Context context, int theme) {
		super(context, theme);
	}

	protected CouponExchangeDialog(Context context, boolean cancelable, 
		        DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_exchange_layout);
		
		mTitleTextView = (TextView) findViewById(R.id.title_textview);
		mContentTextView = (TextView) findViewById(R.id.content_textview);
		mInputText = (EditText) findViewById(R.id.input_editview);
		mCancelButton = (Button) findViewById(R.id.cancel_button);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null) {
					// The listener is told first, then the dialog closes through the overridden
					// dismiss, which also hides the keyboard.
					mListener.cancel();
				}
				dismiss();
			}
		});
		mConfirmButton = (Button) findViewById(R.id.confirm_button);
		mConfirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming makes an entry such as " 1234567 " arrive as "1234567", and
				// whitespace-only input becomes empty.
				String input = mInputText.getText().toString().trim();
				if(input != null && !input.isEmpty() && mListener != null) {
					// The dialog stays open after confirm; the listener must dismiss it, for
					// example once validateCode returns an empty string.
					mListener.confirm(input);
				}
			}
		});
	}
	
	@Override
	public void show() {
		super.show();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        // Example: if setTitle("A") and setTitle(id) were both called, "A" is shown; the id is
        // used only when the string is null or empty.
        if(titleString != null && !titleString.isEmpty()) {
			mTitleTextView.setText(titleString);
		} else if(titleResid > 0) {
			mTitleTextView.setText(titleResid);
		}
		if(contentString != null && !contentString.isEmpty()) {
			mContentTextView.setText(contentString);
		} else if(contentResid > 0) {
			mContentTextView.setText(contentResid);
		}
		if(codeHintString != null && !codeHintString.isEmpty()) {
			mInputText.setHint(codeHintString);
		} else if(codeHintResid > 0) {
			mInputText.setHint(codeHintResid);
		}
		if(confirmButtonTextString != null && !confirmButtonTextString.isEmpty()) {
			mConfirmButton.setText(confirmButtonTextString);
		} else if(confirmButtonTextResid > 0) {
			mConfirmButton.setText(confirmButtonTextResid);
		}
		// Cleared on every show, so text from an earlier use of the same dialog does not reappear.
		mInputText.setText("");
		if(inputType > 0) {
			mInputText.setInputType(inputType);
		}
		// 允许对话框中的输入框弹出软键盘
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// Asks for the keyboard to show when the window gains focus, and openSoftInput below
		// requests it directly for the input field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		AppUtilsHelper.openSoftInput(mInputText);
	}
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back also goes through the overridden dismiss, so the keyboard is closed here as well,
        // and the listener is not called.
        dismiss();
    }
	
	@Override
	public void dismiss() {
		// Closes the keyboard before the window goes away, so it does not stay on screen after the
		// dialog.
		if(AppUtilsHelper.softInputIsStart(mInputText)) {
			AppUtilsHelper.closeSoftInput(mInputText);
		}
		super.dismiss();
	}

	public void setOnClickListener(OnClickListener l) {
		mListener = l;
	}
	
	public void setTitle(String title) {
		this.titleString = title;
	}
	
	@Override
	public void setTitle(int resid) {
		this.titleResid = resid;
	}
	
	public void setContent(String content) {
		this.contentString = content;
	}
	
	public void setContent(int resid) {
		this.contentResid = resid;
	}
	
	public void setCodeHint(String hint) {
		this.codeHintString = hint;
	}
	
	public void setCodeHint(int resid) {
		this.codeHintResid = resid;
	}
	
	public void setConfirmButtonText(String text) {
		this.confirmButtonTextString = text;
	}
	
	public void setConfirmButtonText(int resid) {
		this.confirmButtonTextResid = resid;
	}
	
	/**
	 * Returns an empty string for valid input and an error message otherwise. ExchangeCode needs
	 * exactly seven digits, so "1234567" passes and "123456" fails. InviteCode needs exactly six
	 * ASCII letters or digits, so "a1B2c3" passes. Any other type always passes.
	 */
	public static String validateCode(ConstantHelper.ExchangeCodeType type, String input) {
		Pattern pattern;
		// Starts empty, so an empty result means the code passed or the type has no rule.
		String errorMessage = new String();
		switch(type) {
		case ExchangeCode:
			pattern = Pattern.compile("^\\d{7}$");
			if(!pattern.matcher(input).matches()) {
				errorMessage = "兑换码错误";
			}
			break;
		case InviteCode:
			pattern = Pattern.compile("^[0-9a-zA-Z]{6}$");
			if(!pattern.matcher(input).matches()) {
				errorMessage = "邀请码错误";
			}
			break;
		default:
			break;
		}
		return errorMessage;
	}
	
	public void setInputType(int inputType) {
		// Applied by show only when greater than 0.
		this.inputType = inputType;
	}

	/**
	 * <p>
	 * 回调接口
	 * </p>
	 */
	public interface OnClickListener {

		void confirm(String input);

		void cancel();

	}

}
