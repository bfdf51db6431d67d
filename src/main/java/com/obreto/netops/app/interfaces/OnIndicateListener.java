package com.obreto.netops.app.interfaces;

import android.view.View;

/**
* @Description: Rolling advertising column listeners
* 
*/
public interface OnIndicateListener {

	/**
	 * @param curIdx 当前卖点索引
	 * @param count 卖点总数
	 */
	void onIndicate(View v, int curIdx, int count);

}
