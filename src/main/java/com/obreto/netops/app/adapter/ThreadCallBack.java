/*
 * Package-private callback declaring two no-argument hooks: toBack and beginMove.
 */
package com.obreto.netops.app.adapter;

interface ThreadCallBack {

	public void toBack();
	
	public void beginMove();
}
