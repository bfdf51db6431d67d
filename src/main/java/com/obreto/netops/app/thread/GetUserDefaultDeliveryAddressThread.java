/*
 * Runs once as a background thread with no callback: if a user is logged in, it fetches that
 * user's default delivery address through UserClient and writes it to the data cache under the
 * default-address key. It updates an existing entry or saves a new one, and it reports failures
 * instead of throwing them.
 */
package com.obreto.netops.app.thread;

import com.obreto.netops.app.common.ConstantHelper.AddressIsDefault;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.logic.UserClient;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.UserAddress;

/**
 * 读取登录用户的默认送餐地址并存入本地缓存(UserAddress.getDefaultAddressCacheKey()), 没有回调.
 */
public class GetUserDefaultDeliveryAddressThread extends Thread {

	private GetUserDefaultDeliveryAddressThread() {
	}

	/**
	 * 构造实例
	 * @return 实例
	 */
	public static GetUserDefaultDeliveryAddressThread newInstance() {
		return new GetUserDefaultDeliveryAddressThread();
	}

	@Override
	public void run() {
		AppContext mAppContext = AppContext.getAppContext();
		try {
			// 未登录时没有默认地址可读
			if (!mAppContext.isLogin()) {
				return;
			}
			// A null result leaves the cache untouched, so an address cached earlier stays in
			// place.
			UserAddress address = UserClient.getUserAddress(null, AddressIsDefault.YES);
			if (address != null) {
				if (mAppContext.isExistDataCache(UserAddress.getDefaultAddressCacheKey())) {
					mAppContext.updateCacheFile(UserAddress.getDefaultAddressCacheKey(), address);
				} else {
					mAppContext.saveObject(address, UserAddress.getDefaultAddressCacheKey());
				}
				AppContext.showLog("保存默认送餐地址成功");
			}
		} catch (BaseException e) {
			// BaseException is caught before the general catch, so client errors and other
			// failures are uploaded under different error keys.
			BaseException.uploadException(ErrorInfo.KEY_40016, e);
		} catch (Exception e) {
			BaseException.uploadException(ErrorInfo.KEY_40017, e);
		}
	}
}
