/*
 * Dish and dish category lookups for a shop through MivoriaAPI. Both methods send the signed-in
 * user's session key and id, or nulls for a guest, and return null when offline.
 */
package com.obreto.netops.app.logic;

import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.DishCategoryList;
import com.obreto.netops.app.model.DishList;
import com.obreto.netops.app.model.User;
import com.obreto.netops.app.module.MivoriaAPI;

/**
* @Description: 菜品相关access 
* 
*/
public class DishClient {

	/**
	 * Cached AppContext shared by both methods; getContext fills it on first use and reuses it
	 * afterwards.
	 */
	private static AppContext appContext = null;
	
	private static AppContext getContext(){
		if(appContext == null){
			appContext = AppContext.getAppContext();
		}
		return appContext;
	}
	/**
	 * 查询商家对应商品列表.
	 *@return DishList
	 * @throws BaseException 
	 */
	public static final DishList getDishList(Long shopId, Long cateId) throws BaseException {
		appContext = getContext();
		User inUser = appContext.getUser_2();
		Long userId = null;
		String sessionKey = null;
		// Guests are allowed: without a user, userId and sessionKey stay null and are passed on as
		// null.
		if(inUser != null){
			userId = inUser.getId();
			sessionKey = inUser.getSessionKey();
		}
		DishList dishList = null;
		// No request is made offline, and the null list tells callers nothing was loaded.
		if(appContext.isNetworkConnected()){
			dishList = MivoriaAPI.getDishList(sessionKey, userId, shopId, cateId);
		}
		return dishList;
	}

	/**
	 * 查询商家对应商品分类列表.
	 
	 * @return DishCategoryList
	 * @throws BaseException 
	 */
	public static final DishCategoryList getDishCateList(Long shopId) throws BaseException {
		appContext = getContext();
		User inUser = appContext.getUser_2();
		Long userId = null;
		String sessionKey = null;
		if(inUser != null){
			userId = inUser.getId();
			sessionKey = inUser.getSessionKey();
		}
		DishCategoryList dishCateList = null;
		if(appContext.isNetworkConnected()) {
			dishCateList = MivoriaAPI.getDishCatList(sessionKey, userId, shopId);
		}
		return dishCateList;
	}
}
