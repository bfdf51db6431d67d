/*
 * Uploads a new avatar for a user and posts the outcome to a Handler, running on a thread the
 * caller supplies. Success is what 9 with the returned image URI in a Bundle under
 * PICTURE_PATH_KEY; failure is what 36.
 */
package com.obreto.netops.app.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.exception.AndRunException;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.logic.UserClient;

/**
 * @描述: 更新用户头像.
 */
public class UpdateUserHeaderImageThread implements Runnable {
	
	private Long userId;
	private String sessionKey;
    private String imgPath;
    private Handler mHandler;
    
	public UpdateUserHeaderImageThread (Long userId,String sessionKey, String imgPath,Handler mHandler) {
		this.userId = userId;
		this.sessionKey = sessionKey;
		this.imgPath = imgPath;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		Message msg = mHandler.obtainMessage();
		try {
			String newUri = UserClient.resetUserHeaderImage(userId, imgPath, sessionKey);
			// A null or empty URI is also failure, but then msg.obj stays null, so the handler
			// gets no exception with it.
			if(newUri != null && !newUri.isEmpty()){
				msg.what = 9;
				Bundle arg = new Bundle();
				arg.putString("com.obreto.netops.app.PICTURE_PATH_KEY" , newUri);
				msg.setData(arg);
			}
			else{
				msg.what = 36;
			}
		} catch (BaseException e) {
			msg.what = 36;
			msg.obj = e;
		} catch (Exception e) {
			msg.what = 36;
			msg.obj = AndRunException.newInstance(ErrorInfo.KEY_40014,  e);
		}finally{
			// Sending in finally delivers the message on each path, including after a caught
			// exception.
			mHandler.sendMessage(msg);
		}
	}

}
