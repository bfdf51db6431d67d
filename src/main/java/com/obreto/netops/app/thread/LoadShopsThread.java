/*
 * Loads one page of nearby shops for a location and repast type on a worker thread and posts it to
 * the handler. Before sending, the result is tagged with how the list view should apply it: page 1
 * or lower replaces the list, later pages append. Failures send the failure code with the client's
 * BaseException, or an AndRunException wrapping any other error.
 */
package com.obreto.netops.app.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.AndRunException;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.logic.ShopClient;
import com.obreto.netops.app.model.LocationStatus;
import com.obreto.netops.app.model.ShopList;

/**
 * 加载附近店铺列表的一页: 成功发送1(Bundle中SHOP_LIST_KEY为ShopList, 第1页为下拉刷新(替换), 之后的页为上拉(追加)), 失败发送2(obj为BaseException).
 */
public class LoadShopsThread implements Runnable {

	private LocationStatus location;
	private int repastType;
	private int pageNo;
	private Handler mHandler;

	public LoadShopsThread(LocationStatus location, int repastType, int pageNo, Handler mHandler) {
		this.location = location;
		this.repastType = repastType;
		this.pageNo = pageNo;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		Message msg = mHandler.obtainMessage();
		try {
			// 不限定搜索半径
			ShopList result = ShopClient.getShopList(location.getLatitude(), location.getLongitude(), null, pageNo, repastType);
			// A null result is sent without a refresh type. Example: pageNo 1 gives PULL_DOWN, and
			// pageNo 3 gives PULL_UP.
			if (result != null) {
				result.setType(pageNo <= 1 ? ConstantHelper.ScrollViewRefreshType.PULL_DOWN : ConstantHelper.ScrollViewRefreshType.PULL_UP);
			}
			msg.what = UIHelper.LOAD_SHOP_LIST_SUCCESS;
			Bundle arg = new Bundle();
			arg.putSerializable(UIHelper.SHOP_LIST_KEY, result);
			msg.setData(arg);
		} catch (BaseException e) {
			msg.what = UIHelper.LOAD_SHOP_LIST_FAILED;
			msg.obj = e;
		} catch (Exception e) {
			msg.what = UIHelper.LOAD_SHOP_LIST_FAILED;
			msg.obj = AndRunException.newInstance(ErrorInfo.KEY_40009, e);
		}
		mHandler.sendMessage(msg);
	}
}
