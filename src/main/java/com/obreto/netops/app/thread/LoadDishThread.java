/*
 * Loads every dish of one shop on a worker thread and posts the list to the handler. Success puts
 * the list in the message's data Bundle. Failure sends the failure code with an exception in obj:
 * client exceptions unchanged, others wrapped by AndRunException.
 */
package com.obreto.netops.app.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.AndRunException;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.logic.DishClient;
import com.obreto.netops.app.model.DishList;

/**
 * 加载店铺的全部菜品: 成功发送3(Bundle中SHOP_DISH_LIST_KEY为DishList), 失败发送4(obj为BaseException).
 */
public class LoadDishThread implements Runnable {

	private Long shopId;
	private Handler mHandler;

	public LoadDishThread(Long shopId, Handler mHandler) {
		this.shopId = shopId;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		// The message is taken from the handler before the request, so the same message is filled
		// on either path and sent once at the end.
		Message msg = mHandler.obtainMessage();
		try {
			// 不按分类, 读取全部菜品
			DishList result = DishClient.getDishList(shopId, null);
			msg.what = UIHelper.LOAD_SHOP_DISH_SUCCESS;
			Bundle arg = new Bundle();
			arg.putSerializable(UIHelper.SHOP_DISH_LIST_KEY, result);
			// A null DishList is sent as success, with null stored under SHOP_DISH_LIST_KEY.
			msg.setData(arg);
		} catch (BaseException e) {
			msg.what = UIHelper.LOAD_SHOP_DISH_FAILED;
			msg.obj = e;
		} catch (Exception e) {
			msg.what = UIHelper.LOAD_SHOP_DISH_FAILED;
			msg.obj = AndRunException.newInstance(ErrorInfo.KEY_40007, e);
		}
		mHandler.sendMessage(msg);
	}
}
