package com.obreto.netops.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports how much its height changed, e.g. when the soft keyboard opens
 * (negative) or closes (positive).
 */
public class LoginScrollView extends ScrollView {

	private OnSizeChangedListener onSizeChangedListener;

	public LoginScrollView(Context context) {
		super(context);
	}

	public LoginScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setonSizeChangedListener(OnSizeChangedListener listener) {
		this.onSizeChangedListener = listener;
	}

	/**
	 * On the first layout oldh is 0, so the first call reports the full height.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (onSizeChangedListener != null) {
			// Example: a height change from 1200 to 700 reports -500.
			onSizeChangedListener.changed(h - oldh);
		}
	}

	public interface OnSizeChangedListener {
		/**
		 * pix is the new height minus the old height.
		 */
		void changed(int pix);
	}
}
