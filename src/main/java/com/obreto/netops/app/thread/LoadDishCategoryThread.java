/*
 * Loads the dish categories of one shop on a worker thread and posts them to the handler. The flow
 * matches the other loader threads: success puts the list into the data Bundle, and failure puts
 * an exception into obj. Exactly one message is sent per run.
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
import com.obreto.netops.app.model.DishCategoryList;

/**
 * 加载店铺的菜品分类: 成功发送23(Bundle中SHOP_DISH_CATEGORY_LIST_KEY为DishCategoryList), 失败发送24(obj为BaseException).
 */
public class LoadDishCategoryThread implements Runnable {

	private Long shopId;
	private Handler mHandler;

	public LoadDishCategoryThread(Long shopId, Handler mHandler) {
		this.shopId = shopId;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		Message msg = mHandler.obtainMessage();
		try {
			// shopId is passed to the client unchanged. A failure of any kind turns into the
			// failure code, with no partial result.
			DishCategoryList result = DishClient.getDishCateList(shopId);
			msg.what = UIHelper.LOAD_DISH_CATEGORY_SUCCESS;
			Bundle arg = new Bundle();
			// The receiver reads the list with
			// getData().getSerializable(SHOP_DISH_CATEGORY_LIST_KEY), not from obj.
			arg.putSerializable(UIHelper.SHOP_DISH_CATEGORY_LIST_KEY, result);
			msg.setData(arg);
		} catch (BaseException e) {
			msg.what = UIHelper.LOAD_DISH_CATEGORY_FAILED;
			msg.obj = e;
		} catch (Exception e) {
			// Exceptions that are not BaseException are wrapped with AndRunException under this
			// thread's own ErrorInfo key.
			msg.what = UIHelper.LOAD_DISH_CATEGORY_FAILED;
			msg.obj = AndRunException.newInstance(ErrorInfo.KEY_40006, e);
		}
		mHandler.sendMessage(msg);
	}
}
