/*
 * Provides static wrappers for the signed-in user's trade list and for deleting an order. Each
 * call fetches AppContext afresh instead of caching it, and reads the session key and id from
 * getUser_2. It calls MivoriaAPI only when the network is connected and otherwise returns null or
 * false.
 */
package com.obreto.netops.app.logic;

import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.User;
import com.obreto.netops.app.model.UserTradeList;
import com.obreto.netops.app.module.MivoriaAPI;

public class UserTradeClient {
	public static final UserTradeList getUserTradeList(Integer pageNo,
			boolean isRefresh) throws BaseException {
		UserTradeList result = null;
		AppContext appcontext = AppContext.getAppContext();
		User currentUser = appcontext.getUser_2();
		if (appcontext.isNetworkConnected()) {
			result = MivoriaAPI.getUserTradeList(currentUser.getSessionKey(),
					currentUser.getId(), pageNo, 10);
		}
		return result;
	}

	public static final Boolean deleteUserOrder(Long tradeId,
			Long visitorId) throws BaseException {
		Boolean result = false;
		AppContext appcontext = AppContext.getAppContext();
		User currentUser = appcontext.getUser_2();
		if (appcontext.isNetworkConnected()) {
			// The current user's session key and id are sent together with both the trade id and
			// the visitorId argument.
			result = MivoriaAPI.userTradeDelete(currentUser.getSessionKey(),
					currentUser.getId(), tradeId, visitorId);
		}
		return result;
	}
}
