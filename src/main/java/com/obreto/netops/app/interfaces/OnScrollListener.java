package com.obreto.netops.app.interfaces;

/**
* @Description: Sliding change of listening
* 
*/
public interface OnScrollListener {
	/**
	 * scrollY is the current vertical scroll offset.
	 */
	public void onScroll(int scrollY);
}
