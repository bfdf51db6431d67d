/*
 * Changes the user's nickname on the server and posts the new name back to a Handler; as a
 * Runnable it runs on whatever thread the caller supplies. With a null handler nothing happens;
 * otherwise one message is sent from the finally block: what 8 with the new name in a Bundle under
 * the CURRENT_USER_KEY string, or what -1 with an AndRunException under KEY_40003.
 */
package com.obreto.netops.app.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.exception.AndRunException;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.logic.UserClient;
import com.obreto.netops.app.model.User;

public class UpdateNickNameThread implements Runnable {
	
	private User user;
    private String newUserName;
    private Handler mHandler;

    public UpdateNickNameThread(User user,String newUserName, Handler mHandler){
    	this.user = user;
        this.newUserName = newUserName;
        this.mHandler = mHandler;
    }

	@Override
	public void run() {
		if (null != mHandler) {
			Message msg = mHandler.obtainMessage();
			try {
				if (null != user) {
					// Id, mobile and session key are taken from the passed User; only the name is
					// new.
					User newUser = UserClient.resetNickName(user.getId(), newUserName, user.getMobile(), user.getSessionKey());
					if(null != msg && null != newUser){
						msg.what = 8;
						Bundle data = new Bundle();
						data.putString("com.obreto.netops.app.CURRENT_USER_KEY", newUser.getUserName());
						msg.setData(data);
					}else{
						msg.what = -1;
						// A null result from the server counts as failure, with an empty Exception
						// as the cause.
						msg.obj = AndRunException.newInstance(ErrorInfo.KEY_40003,  new Exception());
					}
				} else {
					msg.what = -1;
					msg.obj = AndRunException.newInstance(ErrorInfo.KEY_40003,
							new Exception());
				}
			} catch (BaseException e) {
				// A BaseException is wrapped in a new AndRunException here rather than passed on
				// as thrown.
				msg.what = -1;
				msg.obj = AndRunException.newInstance(ErrorInfo.KEY_40003, e);
			} finally {
				mHandler.sendMessage(msg);
			}
		}
	}
	
	
}
