/*
 * Fetches platform authorization info for the given auth type through MivoriaAPI, but only when
 * the device reports a network connection.
 */
package com.obreto.netops.app.logic;

import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.module.MivoriaAPI;

/**
* @Description: App access
* 
*/
public class AppClient {

	/**
	 * 平台授权信息获取接口.
	 * 
	 * @return String
	 * @throws BaseException  
	 */
	public static final String platformInfoGet(ConstantHelper.PlatformAuthType platformAuthType) throws BaseException {
		AppContext appContext = AppContext.getAppContext();
		String strPlatformInfo = null; 
		// When offline no request is made and null is returned, so callers must handle null.
		if(appContext.isNetworkConnected()){
			strPlatformInfo = MivoriaAPI.platformInfoGet(platformAuthType.getValue());
		}
		return strPlatformInfo;
	}
}
