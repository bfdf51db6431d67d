package com.obreto.netops.app.interfaces;

import android.os.Bundle;

/**
* @Description: Initialize the background data interface between
* 
*/
public interface InitDataCallBack {
	/** Initialize the background data interface between
	 * */
	Bundle getBundle();
}
