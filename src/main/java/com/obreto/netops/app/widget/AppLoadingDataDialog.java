/*
 * A loading dialog whose view tree is built in code rather than from a layout. newInstance makes
 * it non-cancelable and title-less before it is first shown. Text set before the dialog is created
 * is kept in mText and applied in onCreate. After creation, setText updates the TextView directly.
 */
package com.obreto.netops.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog: a spinning progress bar with a line of text. It cannot be dismissed by the
 * user; the caller closes it when the work ends.
 */
public class AppLoadingDataDialog extends AlertDialog {

	/**
	 * Null until onCreate runs on the first show, which is why setText checks it.
	 */
	private TextView mTextView;
	/**
	 * Default text, used when setText is never called.
	 */
	private String mText = "加载中...";

	public static AppLoadingDataDialog newInstance(Context context) {
		AppLoadingDataDialog dialog = new AppLoadingDataDialog(context);
		dialog.setCancelable(false);
		// requestWindowFeature must happen before content is set. That is why it is called here,
		// before onCreate builds the view when the dialog is shown.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	protected AppLoadingDataDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		// 16dp converted to pixels and truncated. For example, density 2.0 gives 32px, used around
		// the layout and between the spinner and the text.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		layout.addView(progressBar);

		mTextView = new TextView(context);
		mTextView.setPadding(padding, 0, 0, 0);
		mTextView.setText(mText);
		layout.addView(mTextView);

		setContentView(layout);
	}

	/**
	 * 设置提示文字；对话框尚未创建时保存起来，创建时显示
	 */
	public void setText(String text) {
		mText = text;
		if (mTextView != null) {
			mTextView.setText(text);
		}
	}
}
