/*
 * Picks between older and newer platform calls at run time using the AppContext API-level checks,
 * so callers need no version branches of their own.
 */
package com.obreto.netops.app.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.obreto.netops.app.main.AppContext;

/**
 * 按系统版本选择调用的API
 */
public class ApiVersionHelper {

	/**
	 * 获取屏幕高度(像素)
	 */
	public static int getScreenHeight() {
		return AppContext.getAppContext().getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 获取drawable资源
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getDrawable(Context context, int resId) {
		// From API 21 the two-argument form takes a theme; passing null resolves the drawable
		// without one.
		if (AppContext.API_21()) {
			return context.getResources().getDrawable(resId, null);
		} else {
			return context.getResources().getDrawable(resId);
		}
	}

	/**
	 * 设置view的背景
	 */
	@SuppressWarnings("deprecation")
	public static void setBackgroundDrawable(Context context, View view, int resId) {
		Drawable drawable = getDrawable(context, resId);
		// setBackground exists only from API 16, so older devices fall back to the deprecated
		// setter.
		if (AppContext.API_16()) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}
}
