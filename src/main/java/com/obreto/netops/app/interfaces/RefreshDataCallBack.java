package com.obreto.netops.app.interfaces;

/**
 * @Description: Refresh data callback
 * 
 */
public interface RefreshDataCallBack {

	/**
	 * pageIndex selects which page of data to reload.
	 */
	public void refreshData(int pageIndex);
}
