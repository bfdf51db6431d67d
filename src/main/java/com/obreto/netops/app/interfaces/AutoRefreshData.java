package com.obreto.netops.app.interfaces;

/**
* @Description: Auto refresh data callback
* 
*/
public interface AutoRefreshData {
	
	/**
	 * Called to reload data automatically, with no user action.
	 */
	public void refreshData();
}
