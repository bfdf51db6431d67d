/*
 * Trade operations for the signed-in user through MivoriaAPI: reading a trade, placing an order,
 * updating trade status and checking a payment result. Each call is made only when the network is
 * connected and needs a non-null user. When offline, the methods return null, except the status
 * update, which returns false.
 */
package com.obreto.netops.app.logic;

import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.ShopTrade;
import com.obreto.netops.app.model.User;
import com.obreto.netops.app.module.MivoriaAPI;

/**
* @Description: 交易相关access
* 
*/
public class ShopTradeClient {

	/**
	 * 获取用户订单信息
	 * 
	 * @throws BaseException 
	 */
	public static final ShopTrade getUserTradeInfo(Long tid,Long shopId,Boolean isRefresh) throws BaseException {
		ShopTrade shopTrade = null;
		AppContext appContext = AppContext.getAppContext();
		// Unlike the invite calls, there is no empty-User fallback here; when connected, a null
		// user throws NullPointerException.
		User user = appContext.getUser_2();
		if(appContext.isNetworkConnected()){
			shopTrade = MivoriaAPI.getUserTradeInfo(user.getSessionKey(),user.getId(),tid,shopId);
		}
		return shopTrade;
	}

	/**
	 * 添加订单接口.
	 
	 * @return Long
	 * @throws BaseException 
	 */
	public static final Long addShopOrder(Long addressId, Long shopId,String memo,String orders ,String payment,ConstantHelper.PayType payType,String deliveryPeriods,ConstantHelper.RepastType repastType,String receiveName,String receiveMobile,Long promId,Long couponId)
			throws BaseException {
		Long tid = null;
		AppContext appContext = AppContext.getAppContext();
		User user = appContext.getUser_2();
		if(appContext.isNetworkConnected()){
			// Pay type and repast type are sent as strings, made by joining their getValue()
			// results with an empty string. deliveryPeriods moves ahead of memo in the API's
			// argument order. The result is the new trade id.
			tid = MivoriaAPI.userTradeAdd(user.getSessionKey(),
					user.getId(), 
					addressId,
					shopId,
					deliveryPeriods,
					memo,
					orders,
					payment,
					payType.getValue()+"",
					repastType.getValue()+"",
					receiveName,
					receiveMobile,
					promId,
					couponId);
		}
		return tid;
	}
	
	/**
	 * 订单状态更新(取消，付款接口)
	 *@param shopId
	 *            商家ID
	 *@param Tid
	 *            交易ID
	 *@param type
	 *            交易状态
	 *@return Boolean
	 *@throws BaseException 
	 */
	public static final Boolean userTradeStatusUpdate(Long shopId, Long Tid,ConstantHelper.TradeStatusUpdateType type,Integer paytype)throws BaseException{
		// false is also the result when offline, so callers cannot tell a rejected update from one
		// that was never sent.
		Boolean resultBoolean = false;
		AppContext appContext = AppContext.getAppContext();
		User user = appContext.getUser_2();
		if(appContext.isNetworkConnected()){
			// type is reduced to its getValue() result, while paytype is passed as given.
			resultBoolean = MivoriaAPI.userTradeStatusUpdate(user.getSessionKey(), user.getId(), shopId, Tid, type.getValue(),paytype);
		}
		return resultBoolean;
	}
	
	/**
	 *支付通知接口
	 *@param tid
	 *            交易ID
	 *@param content
	 *            验签返回的数据
	 *@return Long
	 *@throws BaseException 
	 */
	public static final Long checPayResult(Long tid,String content)throws BaseException{
		Long result = null;
		AppContext appContext = AppContext.getAppContext();
		User user = appContext.getUser_2();
		if(appContext.isNetworkConnected()){
			// content is the data returned by signature verification in the payment step, sent
			// unchanged together with the trade id.
			result = MivoriaAPI.checPayResult(user.getSessionKey(), user.getId(), tid,content);
		}
		return result;
	}
}
