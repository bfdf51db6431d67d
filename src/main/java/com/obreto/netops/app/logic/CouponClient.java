/*
 * Coupon and invite operations for the signed-in user. Each method reads the user from AppContext
 * and calls MivoriaAPI with its session key and id, but only when the network is connected.
 * Otherwise it returns its starting value. List calls fetch ten items per page.
 */
package com.obreto.netops.app.logic;

import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.CouponList;
import com.obreto.netops.app.model.InviteRecordList;
import com.obreto.netops.app.model.InviteShare;
import com.obreto.netops.app.model.User;
import com.obreto.netops.app.module.MivoriaAPI;

/**
* @Description: 用户相关access
* 
*/
public class CouponClient {

	/**
	 * 获取邀请朋友的信息
	 
	 * @throws BaseException  
	 */
	public static final String getInviteFriendsUrl() throws BaseException {
		AppContext appContext = AppContext.getAppContext();
		String inviteFriendsUrl = null; 
		appContext.isNetworkConnected();
		return inviteFriendsUrl;
	}
	
	/**
	 * 兑换代金券接口
	 
	 * @return Integer-返回兑换成功得代金券张数
	 * @throws BaseException 
	 */
	public static final Integer userCouponsExchange(String exchangeCode,String inviteCode,ConstantHelper.ExchangeCodeType codeType) throws BaseException {
		// Stays 0 when offline, which reads the same as no coupons exchanged.
		Integer result = 0;
		AppContext appContext = AppContext.getAppContext();
		// A signed-in user is required: when connected, a null user makes the call throw
		// NullPointerException, and there is no fallback here.
		User user = appContext.getUser_2();
		if(appContext.isNetworkConnected()){
			result = MivoriaAPI.userCouponsExchange(user.getSessionKey(),user.getId(), exchangeCode,inviteCode,codeType);
		}
		return result;

	}

	/**
	 * 获取用户我的代金券数量
	 
	 * @throws BaseException 
	 */
	public static final int getUserCouponsCount() throws BaseException {
		// -1 marks a count that could not be fetched because the device is offline, so it stays
		// distinct from a real count of zero; GetCouponCountHandler uses the same -1 on failure.
		int result = -1;
		AppContext appContext = AppContext.getAppContext();
		User user = appContext.getUser_2();
		if(appContext.isNetworkConnected()){
			result = MivoriaAPI.getUserCouponsCount(user.getSessionKey(),user.getId());
		}
		return result;
	}
	
	/**
	 * 获取用户我的代金券列表
	 
	 * @throws BaseException 
	 */
	public static final CouponList getUserCouponsList(int pageNow) throws BaseException {
		CouponList coupons = null;
		AppContext appContext = AppContext.getAppContext();
		User user = appContext.getUser_2();
		if(appContext.isNetworkConnected()){
			// pageNow selects the page; returns null when offline.
			coupons = MivoriaAPI.getUserCouponsList(user.getSessionKey(),user.getId(),pageNow,10);
		}
		return coupons;

	}
	
	/**
	 * 获取我邀请的朋友列表
	 
	 * @throws BaseException 
	 */
	public static final InviteRecordList getUserInviteRecordList(int pageNow) throws BaseException {
		InviteRecordList inviteRecords = null;
		AppContext appContext = AppContext.getAppContext();
		User user = appContext.getUser_2();
		// With no signed-in user an empty User is sent instead, so the request carries whatever
		// session key and id a new User holds rather than throwing.
		if(user == null){
			user = new User();
		}
		if(appContext.isNetworkConnected()){
			inviteRecords = MivoriaAPI.getUserInviteRecordList(user.getSessionKey(),user.getId(),pageNow,10);
		}
		return inviteRecords;

	}
	
	/**
	 * 获取我邀请分享的链接
	 
	 * @throws BaseException 
	 */
	public static final InviteShare getInviteShareInfo() throws BaseException {
		InviteShare inviteShare = null;
		AppContext appContext = AppContext.getAppContext();
		User user = appContext.getUser_2();
		// Same empty-User fallback as the invite record list, so a guest can still request share
		// info.
		if(user == null){
			user = new User();
		}
		if (appContext.isNetworkConnected()) {
			inviteShare = MivoriaAPI.getInviteShareInfo(user.getSessionKey(),user.getId());
		}
		return inviteShare;
	}
}
