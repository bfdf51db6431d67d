/*
 * Loads one shop by id on a worker thread, records it as the current shop in AppContext, and sends
 * it to the handler inside a Bundle for opening the dish page. The shared current shop is set
 * before the message goes out, so the receiving page can read it from either place. Client
 * failures are forwarded as they are; other exceptions are wrapped with AndRunException.
 */
package com.obreto.netops.app.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.AndRunException;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.logic.ShopClient;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.Shop;

/**
 * 读取店铺信息, 用于跳转到店铺菜品页面: 成功发送5(Bundle中CURRENT_SHOP_KEY为Shop), 失败发送6(obj为BaseException).
 */
public class JumpToShopDishPageThread implements Runnable {

	private Handler mHandler;
	private Long shopId;

	public JumpToShopDishPageThread(Handler mHandler, Long shopId) {
		this.mHandler = mHandler;
		this.shopId = shopId;
	}

	@Override
	public void run() {
		Message msg = mHandler.obtainMessage();
		try {
			Shop shop = ShopClient.getShopInfo(shopId);
			// 与从店铺列表进入时一样, 记下当前要操作的店铺
			AppContext.getAppContext().setCurrentShop(shop);
			msg.what = UIHelper.JUMP_TO_SHOP_DISH_PAGE_SUCCESS;
			Bundle arg = new Bundle();
			// The Shop travels in the message's data Bundle, not in obj. The receiver reads it
			// with getData() under CURRENT_SHOP_KEY.
			arg.putSerializable(UIHelper.CURRENT_SHOP_KEY, shop);
			msg.setData(arg);
		} catch (BaseException e) {
			msg.what = UIHelper.JUMP_TO_SHOP_DISH_PAGE_FAILED;
			msg.obj = e;
		} catch (Exception e) {
			msg.what = UIHelper.JUMP_TO_SHOP_DISH_PAGE_FAILED;
			msg.obj = AndRunException.newInstance(ErrorInfo.KEY_40005, e);
		}
		mHandler.sendMessage(msg);
	}
}
