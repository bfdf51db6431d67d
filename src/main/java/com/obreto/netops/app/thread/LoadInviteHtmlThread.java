/*
 * Fetches the invite-sharing information on a worker thread and posts it to the handler. A success
 * message carries the InviteShare in its data Bundle. A failure message carries the exception in
 * obj, with non-client exceptions wrapped by AndRunException under this thread's ErrorInfo key.
 */
package com.obreto.netops.app.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.AndRunException;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.logic.CouponClient;
import com.obreto.netops.app.model.InviteShare;

/**
 * 加载邀请分享信息: 成功发送34(Bundle中LOAD_INVITE_HTML_KEY为InviteShare), 失败发送35(obj为BaseException).
 */
public class LoadInviteHtmlThread implements Runnable {

	private Handler mHandler;

	public LoadInviteHtmlThread(Handler mHandler) {
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		Message msg = mHandler.obtainMessage();
		try {
			// Nothing here checks the result for null. Whatever the client returns is stored under
			// LOAD_INVITE_HTML_KEY.
			InviteShare result = CouponClient.getInviteShareInfo();
			msg.what = UIHelper.LOAD_INVITE_HTML_SUCCESS;
			Bundle arg = new Bundle();
			arg.putSerializable(UIHelper.LOAD_INVITE_HTML_KEY, result);
			msg.setData(arg);
		} catch (BaseException e) {
			// A BaseException raised by the client is handed over as is, so the receiver sees the
			// client's own error.
			msg.what = UIHelper.LOAD_INVITE_HTML_FAILED;
			msg.obj = e;
		} catch (Exception e) {
			msg.what = UIHelper.LOAD_INVITE_HTML_FAILED;
			msg.obj = AndRunException.newInstance(ErrorInfo.KEY_40010, e);
		}
		mHandler.sendMessage(msg);
	}
}
