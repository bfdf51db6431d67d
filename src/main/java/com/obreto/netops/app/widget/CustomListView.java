/*
 * A ListView placed inside a ScrollView, where the parent first scrolls a header of height
 * headHeight out of view and then the list scrolls. With a parent set, each down event records
 * where the touch started and stops the parent from intercepting. Each move event then weighs the
 * gesture direction, the parent's scroll offset against headHeight, and the list's own position to
 * decide whether the parent may take the gesture. Without a parent it behaves as a plain ListView.
 * setParentScrollView and setHeadHeight set up the logic and must be called before touches.
 */
package com.obreto.netops.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

public class CustomListView extends ListView{
	
	private ScrollView parentScrollView;
	/**
	 * Parent scroll offset in pixels at which the header is fully scrolled away.
	 */
	private int headHeight;
	/**
	 * Height of adapter row 0, measured once on the first move and then used for every row when
	 * estimating how far the list has scrolled.
	 */
	private int itemHeight;
	private int startX;
	private int startY;
	
	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setHeadHeight(int headHeight) {
		this.headHeight = headHeight;
	}

	
	public void setParentScrollView(ScrollView scrollView) {
		this.parentScrollView = scrollView;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With a parent set this returns true for every event, so touches go to this list's
		// onTouchEvent rather than to its row views.
		boolean intercept = true;
		if(parentScrollView == null) {
			intercept = super.onInterceptTouchEvent(ev);
		} else {
			int action = ev.getAction();
			switch(action) {
			case MotionEvent.ACTION_DOWN:
				startX = (int) ev.getX();
				startY = (int) ev.getY();
				// Blocks the parent at the start of each gesture; the move handling later releases
				// it or keeps it blocked.
				parentScrollView.requestDisallowInterceptTouchEvent(true);
				break;
			default:
				break;
			}
		}
		return intercept;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(parentScrollView != null) {
			int action = ev.getAction();
			switch(action) {
			case MotionEvent.ACTION_MOVE:
				int startPosition = this.getFirstVisiblePosition();
				View firstChild = getChildAt(0);
				// Top of the first visible row, 0 or negative when that row is partly scrolled off
				// the top.
				int startRelativeY = firstChild != null ? firstChild.getTop() : 0;
				if(itemHeight <= 0) {
					ListAdapter adapter = this.getAdapter();
					if(adapter != null) {
						View item = adapter.getView(0, null, this);
						if(item != null) {
							// measure(0, 0) is UNSPECIFIED in both directions, giving the row's
							// natural height.
							item.measure(0, 0);
							itemHeight = item.getMeasuredHeight();
						}
					}
				}
				// Example: itemHeight 100, first visible position 3 and first child top -40 give
				// 300 + 40 = 340 pixels scrolled; 0 or less means the list is at its top.
				int startAbsoluteY = itemHeight * startPosition - startRelativeY;
				int endY = (int) ev.getY();
				int endX = (int) ev.getX();
				// No movement since the down event: returns false without passing the event to the
				// base ListView.
				if(endY == startY && endX == startX) {
					return false;
				}
				/* 父ScrollView滑动方向跟随当前ListView滑动方向 */
				int parentScrollDistance = parentScrollView.getScrollY();
				int subScrollDistance = Math.abs(endY - startY);
				Log.i("MainFragment", "parentScrollDistance: " + String.valueOf(parentScrollDistance));
				/* 向上滑动 */
				if(startY > endY) {
					// Swiping up with the header already hidden: the parent may take the gesture
					// only when the last item is visible; otherwise the list keeps scrolling
					// itself.
					if(parentScrollDistance >= headHeight) {
						if( this.getLastVisiblePosition() == getCount() - 1 ) {
							parentScrollView.requestDisallowInterceptTouchEvent(false);
						} else {
							parentScrollView.requestDisallowInterceptTouchEvent(true);
						}
					} else {
						parentScrollView.requestDisallowInterceptTouchEvent(false);
						// Example: headHeight 200, parent at 150 and a drag of 80 give 230 > 200,
						// so the parent glides to exactly 200 and the header ends fully hidden.
						if((parentScrollDistance + subScrollDistance) > headHeight) {
							parentScrollView.smoothScrollTo(0, headHeight);
						}
					}
				} else if(startY < endY) { /* 向下滑动 */
					// Swiping down with the list at its top: the parent is released unless it is
					// already at offset 0; when the list is not at its top, the parent is blocked
					// at either end of its header range.
					if(startAbsoluteY <= 0) {
						if(parentScrollDistance >= headHeight) {
							parentScrollView.requestDisallowInterceptTouchEvent(false);
						} else if(parentScrollDistance <= 0) {
							parentScrollView.requestDisallowInterceptTouchEvent(true);
						} else {
							parentScrollView.requestDisallowInterceptTouchEvent(false);
						}
					} else {
						if(parentScrollDistance <= 0) {
							parentScrollView.requestDisallowInterceptTouchEvent(true);
						} else if(parentScrollDistance >= headHeight) {
							parentScrollView.requestDisallowInterceptTouchEvent(true);
						} else {
							parentScrollView.requestDisallowInterceptTouchEvent(false);
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Releases the parent when the finger lifts, so the next gesture starts unblocked
				// until its own down event.
				parentScrollView.requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			default:
				// Any other action, such as an extra pointer going down, keeps the parent blocked.
				parentScrollView.requestDisallowInterceptTouchEvent(true);
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
