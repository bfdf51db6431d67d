/*
 * Loads one page of the user's invite records on a worker thread and posts it to the handler. The
 * page number fixed at construction is passed straight to the client. Success puts the list into
 * the data Bundle. Failure puts the client's BaseException, or an AndRunException wrapping any
 * other error, into obj.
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
import com.obreto.netops.app.model.InviteRecordList;

/**
 * 加载我邀请的朋友列表的一页: 成功发送32(Bundle中LOAD_INVITE_RECORD_KEY为InviteRecordList), 失败发送33(obj为BaseException).
 */
public class LoadInviteRecordsThread implements Runnable {

	private Handler mHandler;
	/**
	 * Page number sent unchanged to the client. Any paging rules, such as where counting starts,
	 * are the client's.
	 */
	private int pageNo;

	public LoadInviteRecordsThread(Handler mHandler, int pageNo) {
		this.mHandler = mHandler;
		this.pageNo = pageNo;
	}

	@Override
	public void run() {
		Message msg = mHandler.obtainMessage();
		try {
			// Each thread instance fetches a single page. Loading the next page means running a
			// new instance with another pageNo.
			InviteRecordList result = CouponClient.getUserInviteRecordList(pageNo);
			msg.what = UIHelper.LOAD_INVITE_RECORD_SUCCESS;
			Bundle arg = new Bundle();
			arg.putSerializable(UIHelper.LOAD_INVITE_RECORD_KEY, result);
			msg.setData(arg);
		} catch (BaseException e) {
			msg.what = UIHelper.LOAD_INVITE_RECORD_FAILED;
			msg.obj = e;
		} catch (Exception e) {
			msg.what = UIHelper.LOAD_INVITE_RECORD_FAILED;
			msg.obj = AndRunException.newInstance(ErrorInfo.KEY_40011, e);
		}
		mHandler.sendMessage(msg);
	}
}
