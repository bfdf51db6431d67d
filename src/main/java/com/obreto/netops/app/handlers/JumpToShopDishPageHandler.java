/*
 * Handles messages for its activity. A what of 5 opens the dish list screen, and a what of 6 shows
 * a BaseException's message as a toast. Other codes are ignored, and so are all messages once the
 * weakly held activity is collected. Failures are reported with code KEY_89002.
 */
package com.obreto.netops.app.handlers;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.model.ShopOrderList;
import com.obreto.netops.app.ui.DishListActivity;

import java.lang.ref.WeakReference;

public class JumpToShopDishPageHandler extends Handler {

	private WeakReference<? extends Activity> weakReference;


	public JumpToShopDishPageHandler(
			WeakReference<? extends Activity> ref) {
		weakReference = ref;
	}

	@Override
	public void handleMessage(Message msg) {
		try{
			Activity refActivity = weakReference.get();
			if (refActivity == null)
				return;
			switch (msg.what) {



			case 5:
			{
				
				// The message's own data bundle is reused and gets a new ShopOrderList flagged as
				// changed, stored under the dish list fragment's key for the new screen.
				Bundle bundle = msg.getData();
				ShopOrderList shopOrders = new ShopOrderList();
				shopOrders.setShopOrderChanged(true);

				bundle.putSerializable(
						"com.obreto.netops.app.ui.fragment.DishListFragment.SHOP_ORDER_LIST_KEY", shopOrders);
				UIHelper.startNewActivity2(refActivity, DishListActivity.class, bundle, ConstantHelper.StartActivityAnim.def);
			}
				break;

			case 6:
			{
				// msg.obj must hold a BaseException; any other type makes the cast throw, which
				// the catch below reports.
				BaseException ex = (BaseException) msg.obj;
				UIHelper.ToastMessage(refActivity, ex.getErrorMessage());
			}
				break;

			}
		}catch(Exception e){
			/**Method is handleMessage*/
			BaseException.uploadException(ErrorInfo.KEY_89002,e);
		}
	}
}
