/*
 * Keeps a map from page position to page object, filled only through setObjectForPosition.
 * findViewFromObject looks up that object and scans the pager's current children, asking the
 * adapter's isViewFromObject which child belongs to it. Entries are never removed, so an object
 * whose view is no longer a child finds no match and yields null.
 */
package com.obreto.netops.app.widget;

import java.util.HashMap;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.support.v4.view.ViewPager;

/**
 * ViewPager that remembers the page object of each position, so a page's view can be found by
 * its position.
 */
public class GeneralViewPager extends ViewPager {

	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public GeneralViewPager(Context context) {
		super(context);
	}

	public GeneralViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setObjectForPosition(Object obj, int position) {
		// A later call for the same position replaces the earlier object.
		mObjs.put(Integer.valueOf(position), obj);
	}

	/**
	 * 返回该位置页面对象对应的子视图，没有时返回null
	 */
	public View findViewFromObject(int position) {
		Object o = mObjs.get(Integer.valueOf(position));
		if (o == null) {
			return null;
		}
		PagerAdapter a = getAdapter();
		View v;
		// Only views currently attached as children are checked. A page whose view is not among
		// them returns null even if its object is stored.
		for (int i = 0; i < getChildCount(); i++) {
			v = getChildAt(i);
			if (a.isViewFromObject(v, o))
				return v;
		}
		return null;
	}
}
