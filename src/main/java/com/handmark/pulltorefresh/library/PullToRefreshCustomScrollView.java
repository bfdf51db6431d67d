/*
 * Puts a CustomScrollView inside the pull-to-refresh base as its vertically scrolling content. The
 * base calls isReadyForPullStart and isReadyForPullEnd to learn whether the content sits at its
 * top or bottom edge. The inner scroll view forwards each overscroll to OverscrollHelper, passing
 * along its own scroll range.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obreto.netops.app.widget.CustomScrollView;

/**
 * PullToRefreshScrollView whose refreshable view is a CustomScrollView, so the page can listen to
 * its scroll offset.
 */
public class PullToRefreshCustomScrollView extends PullToRefreshBase<CustomScrollView> {

	public PullToRefreshCustomScrollView(Context context) {
		super(context);
	}

	public PullToRefreshCustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected CustomScrollView createRefreshableView(Context context, AttributeSet attrs) {
		// The inner subclass is what reports overscroll back to this wrapper, so it has to be
		// built here instead of a plain CustomScrollView.
		CustomScrollView scrollView = new InternalCustomScrollView(context, attrs);
		// A fixed id gives the view an identity for the platform's saved view state.
		scrollView.setId(R.id.scrollview);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View scrollViewChild = mRefreshableView.getChildAt(0);
		if (null != scrollViewChild) {
			// This compares against the wrapper's height, not the padded viewport. With a 2000 px
			// child in an 800 px wrapper, the end counts as reached once scrollY is 1200 or more.
			return mRefreshableView.getScrollY() >= (scrollViewChild.getHeight() - getHeight());
		}
		// With no child there is no end to reach, so a pull from the end is never started.
		return false;
	}

	final class InternalCustomScrollView extends CustomScrollView {

		public InternalCustomScrollView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
				int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

			// The normal overscroll handling runs first and its result is returned unchanged, so
			// the helper call only adds the refresh behaviour on top.
			final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
					scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

			// 越界滚动时交给下拉刷新处理
			OverscrollHelper.overScrollBy(PullToRefreshCustomScrollView.this, deltaX, scrollX, deltaY, scrollY,
					getScrollRange(), isTouchEvent);

			return returnValue;
		}

		private int getScrollRange() {
			int scrollRange = 0;
			if (getChildCount() > 0) {
				View child = getChildAt(0);
				// The visible height leaves out vertical padding. A 2000 px child in an 800 px
				// view with 20 px top and bottom padding gives 2000 - 760 = 1240. A child shorter
				// than the viewport gives 0.
				scrollRange = Math.max(0, child.getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()));
			}
			return scrollRange;
		}
	}
}
