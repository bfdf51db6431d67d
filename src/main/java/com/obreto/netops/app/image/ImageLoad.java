/*
 * Contract for an image loading setup that is prepared with a Context.
 */
package com.obreto.netops.app.image;

import android.content.Context;

public interface ImageLoad {
	/**
	 * 初始化
	 *@param  context
	 */
	public void initImageLoad(Context context);
	
}
