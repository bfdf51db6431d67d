package com.obreto.netops.app.interfaces;

/**
* @Description: Loading failed.Reload the callback
* 
*/
public interface ReloadDataCallBack {
	/**
	 * Called to retry after a load failed.
	 */
	public void reLoad();
}
