/*
 * Exchanges an invite code for coupons on a worker thread and posts the result to the handler. The
 * client call passes no exchange code and tags the request as the InviteCode type. A BaseException
 * from the client is forwarded unchanged in obj. Any other exception is wrapped with
 * AndRunException under this thread's own ErrorInfo key.
 */
package com.obreto.netops.app.thread;

import android.os.Handler;
import android.os.Message;

import com.obreto.netops.app.common.ConstantHelper.ExchangeCodeType;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.AndRunException;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.logic.CouponClient;

/**
 * 用邀请码兑换红包: 成功发送37(arg1为兑换到的红包张数), 失败发送38(obj为BaseException).
 */
public class ExchangeCouponByInviteCodeThread implements Runnable {

	private String inviteCode;
	private Handler mHandler;

	public ExchangeCouponByInviteCodeThread(String inviteCode, Handler mHandler) {
		this.inviteCode = inviteCode;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		Message msg = mHandler.obtainMessage();
		try {
			Integer c = CouponClient.userCouponsExchange(null, inviteCode, ExchangeCodeType.InviteCode);
			// A null count from the client is reported as zero, because arg1 is a primitive int
			// and cannot carry null.
			if (c == null) {
				c = 0;
			}
			msg.what = UIHelper.EXCHANGE_COUPON_BY_INVITE_CODE_SUCCESS;
			msg.arg1 = c;
		} catch (BaseException e) {
			msg.what = UIHelper.EXCHANGE_COUPON_BY_INVITE_CODE_FAILED;
			msg.obj = e;
		} catch (Exception e) {
			msg.what = UIHelper.EXCHANGE_COUPON_BY_INVITE_CODE_FAILED;
			msg.obj = AndRunException.newInstance(ErrorInfo.KEY_40018, e);
		}
		mHandler.sendMessage(msg);
	}
}
