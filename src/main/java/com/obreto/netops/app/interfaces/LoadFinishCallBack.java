package com.obreto.netops.app.interfaces;

/**
 * @Description: Load finish to do callback
 * 
 */
public interface LoadFinishCallBack {

	/**
	 * Called after a load has finished.
	 */
	public void doPost();
}
