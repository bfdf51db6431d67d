/*
 * Shop lookups through MivoriaAPI: nearby shops by location and radius, one shop's details, and
 * carousel images. Each method sends the signed-in user's session key and id, or nulls for a
 * guest, and returns null when offline.
 */
package com.obreto.netops.app.logic;

import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.ImageInfoList;
import com.obreto.netops.app.model.Shop;
import com.obreto.netops.app.model.ShopList;
import com.obreto.netops.app.model.User;
import com.obreto.netops.app.module.MivoriaAPI;

/**
* @Description: 商家相关access 
* 
*/
public class ShopClient {
	/**
	 * Lazily cached AppContext shared by all three methods through getContext.
	 */
	private static AppContext appContext = null;
	
	private static AppContext getContext(){
		if(appContext == null){
			appContext = AppContext.getAppContext();
		}
		return appContext;
	}
	/**
	 * 查找最近商家列表.
	 *@return ShopList
	 * @throws BaseException 
	 */
	public static final ShopList getShopList(Double latitude,Double logitude,Integer radius,Integer pageNo,Integer repastType) throws BaseException {
		appContext = getContext();
		User inUser = appContext.getUser_2();
		Long userId = null;
		String sessionKey = null;
		// A guest leaves userId and sessionKey null, and the call still goes ahead.
		if(inUser != null){
			userId = inUser.getId();
			sessionKey = inUser.getSessionKey();
		}
		ShopList shopList = null;
		if(appContext.isNetworkConnected()){
			// Page size is fixed at 10. The API's argument order differs from this method's
			// parameters: userId comes after the page size, and repastType comes last.
			shopList = MivoriaAPI.getShopList(sessionKey, latitude, logitude, radius, pageNo, 10, userId,repastType);
		}
		return shopList;
	}

	/**
	 * 查询商家信息.
	 
	 * @return Shop
	 * @throws BaseException 
	 */
	public static final Shop getShopInfo(Long shopId) throws BaseException {
		// Declared before the user lookup; it stays null unless the connected call returns a shop.
		Shop shopInfo = null;
		appContext = getContext();
		User inUser = appContext.getUser_2();
		Long userId = null;
		String sessionKey = null;
		if(inUser != null){
			userId = inUser.getId();
			sessionKey = inUser.getSessionKey();
		}
		if (appContext.isNetworkConnected()) {
			shopInfo = MivoriaAPI.getShopInfo(sessionKey,userId,shopId);
		}
		return shopInfo;
	}
	
	/**
	 * 查询轮播图片接口.
	 
	 * @return ImageInfoList
	 * @throws BaseException 
	 */
	public static final ImageInfoList getCarouselImg() throws BaseException {
		appContext = getContext();
		User inUser = appContext.getUser_2();
		Long userId = null;
		String sessionKey = null;
		if(inUser != null){
			userId = inUser.getId();
			sessionKey = inUser.getSessionKey();
		}
		ImageInfoList image = null;
		if (appContext.isNetworkConnected()) {
			image = MivoriaAPI.getCarouselImg(sessionKey,userId);
		}
		return image;
	}
}
