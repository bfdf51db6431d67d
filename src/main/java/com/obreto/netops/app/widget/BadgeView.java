/*
 * Styles a TextView as a badge with white centered text on a red rounded background, hidden at
 * first. When a target is given, the target is moved into a new FrameLayout placed at the target's
 * old index in its parent, using the target's layout params. The badge is the container's second
 * child, so it draws over the target. Position and margin setters rebuild the badge's FrameLayout
 * params each time.
 */
package com.obreto.netops.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small red badge (e.g. a count) drawn over a corner of a target view. The target is wrapped in a
 * FrameLayout in its parent so the badge can overlay it. Hidden until show() is called.
 */
public class BadgeView extends TextView {

	/**
	 * Placement codes read by applyLayoutParams. Any value other than 1 to 5 falls back to the
	 * top-right placement.
	 */
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private int badgePosition = POSITION_TOP_RIGHT;
	private int badgeMargin;

	public BadgeView(Context context, View target) {
		super(context);
		// Default sizes in dp: 5 for the margin and horizontal padding, 1 for vertical padding,
		// and 8 for the corner radius.
		badgeMargin = dipToPixels(5);
		int paddingH = dipToPixels(5);
		int paddingV = dipToPixels(1);
		setPadding(paddingH, paddingV, paddingH, paddingV);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);

		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(dipToPixels(8));
		setBackgroundDrawable(background);

		setVisibility(View.GONE);
		// With a null target the badge is attached nowhere. The caller has to add it to a layout,
		// and the setters still replace its params.
		if (target != null) {
			applyTo(target);
		}
	}

	// 用FrameLayout替换目标视图在父布局中的位置，目标和标记都放进去
	private void applyTo(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout container = new FrameLayout(getContext());
		// The params are read before the target is removed so that the container takes over the
		// target's size and placement. Reusing the old index keeps the sibling order.
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		if (parent != null) {
			int index = parent.indexOfChild(target);
			parent.removeView(target);
			if (lp != null) {
				parent.addView(container, index, lp);
			} else {
				parent.addView(container, index);
			}
		}
		// The target is added first and the badge last, so the badge is drawn on top.
		container.addView(target);
		container.addView(this);
		applyLayoutParams();
	}

	private void applyLayoutParams() {
		// A margin is set only on the two edges the badge hugs, and the centered badge has none.
		// Example: top right with a 5dp margin at density 2 sits 10px from the top and right
		// edges.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.setMargins(badgeMargin, badgeMargin, 0, 0);
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			lp.setMargins(badgeMargin, 0, 0, badgeMargin);
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			lp.setMargins(0, 0, badgeMargin, badgeMargin);
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			break;
		case POSITION_TOP_RIGHT:
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			lp.setMargins(0, badgeMargin, badgeMargin, 0);
			break;
		}
		setLayoutParams(lp);
	}

	public void setBadgePosition(int position) {
		this.badgePosition = position;
		applyLayoutParams();
	}

	/**
	 * @param badgeMargin 标记与目标边缘的距离（像素）
	 */
	public void setBadgeMargin(int badgeMargin) {
		this.badgeMargin = badgeMargin;
		applyLayoutParams();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * applyDimension returns a float and the cast truncates it. For example, 1dp at density 1.5
	 * becomes 1px.
	 */
	private int dipToPixels(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}
