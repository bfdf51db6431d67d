/*
 * A ScrollView that passes each scroll change to a single optional listener. Only the new vertical
 * offset t is passed on; the horizontal position and the old offsets are dropped.
 */
package com.obreto.netops.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.obreto.netops.app.interfaces.OnScrollListener;

/**
 * ScrollView that reports its vertical scroll offset to an OnScrollListener.
 */
public class CustomScrollView extends ScrollView {

	private OnScrollListener onScrollListener;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The superclass runs first, so ScrollView behaves as usual. A null listener simply means
		// no callback.
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScroll(t);
		}
	}
}
