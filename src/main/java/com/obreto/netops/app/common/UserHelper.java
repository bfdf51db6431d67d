/*
 * Stores the signed-in user and loose string settings in one private SharedPreferences file,
 * opened once with the first context and shared by every instance through a static field. A user
 * is saved as JSON, URL-encoded in UTF-8, and get() decodes it back. The result is cached in a
 * per-instance field that every save, delete or clear empties.
 */
package com.obreto.netops.app.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.model.User;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class UserHelper {
	//文件名
	private final String User_LocalFile_Name = "userinfo-app";
	public static final String QQ_USER_FILE_NAME = "qq-userinfo";
	public static final String WEIXIN_USER_FILE_NAME = "wechat-userinfo";
	public static final String QQ_AUTH_FILE_NAME = "qq-userauth";
	public static final String WEIXIN_AUTH_FILE_NAME = "wechat-userauth";
	//用户位置信息保存路径
	public static final String USER_LOCATION_NAME = "user-loaction";

	public static final String User_PicPth_Key = "userinfo-picth";
	public static final String USER_PIC_PATH = "user-pic";

	public static final String User_Key = "userinfo-key";
	public static final String User_Encode = "utf-8";
	private User currentUser;
	private static SharedPreferences sharedPreferences = null;
	
	
	private Context pcontext;
  
	/**
	 * A null context throws at once. Otherwise, only the first successful construction opens the
	 * preferences file; later contexts are just kept for their own instance.
	 */
	public UserHelper(Context context) throws Exception {
		
		if(context==null)
		{
			throw new Exception("context is null");
		}
		else{
			this.pcontext = context;
			if(sharedPreferences==null){
			     sharedPreferences = pcontext
						.getSharedPreferences(User_LocalFile_Name, Context.MODE_PRIVATE);

			}

		}
	}

	public void save(User user) throws UnsupportedEncodingException {
		currentUser=user;
		// delete also clears currentUser, so right after this save the cache is empty and the next
		// get() decodes the stored JSON again.
		delete(User_Key);
		SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        String tempInfo = URLEncoder.encode(JsonHelper.objectToJson(user), User_Encode);
        editor.putString(User_Key, tempInfo);
		editor.commit();
	
	}
	
    /**
     * 按照key 和value 保存
     */
	public void save(String key, String value) {    	
        // Removing and then writing commits twice, each time synchronously through commit().
        delete(key);
        SharedPreferences.Editor editor = sharedPreferences.edit();
  
        editor.putString(key, value);
        editor.commit();
    }
	
	public void delete(String key) {
		// The cached user is dropped whichever key is deleted.
		currentUser=null;
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(key);
		editor.commit();
	}

	public void clear() {
		currentUser=null;
         SharedPreferences.Editor editor = sharedPreferences.edit();
		 editor.clear();
		 editor.commit();
		 
	}

	public synchronized User get() {
        
		User resultuser = null;
		try {
			if(currentUser!=null)
			{
				resultuser = currentUser;
			}
			else{
				String tempInfo = sharedPreferences.getString(User_Key, "");
		
				// An absent record returns the empty default and leaves null; a decoded object
				// that is not a User also gives null.
				if(tempInfo!=null&&tempInfo!="")
				{
					String temp1=URLDecoder.decode(tempInfo, User_Encode);
					Object resObject = JsonHelper.jsonToObject(temp1, User.class);
					if(resObject!=null&&resObject instanceof User){
							resultuser = (User)resObject;
					}
					currentUser=resultuser;
				}
			}
		 
		} catch (Exception e) {
			// Any decode or parse failure is reported under KEY_90001, and null is returned.
			BaseException.uploadException(ErrorInfo.KEY_90001, e);
		}
		
		return resultuser;
	}
    /**
     * 按照key 返回对应的value
     */
	public String get(String key) {
		
		String result =null;
		try {
		 
			// A missing key gives null rather than an empty string, unlike the user record.
			result = sharedPreferences.getString(key, null);
		} catch (Exception e) {
			BaseException.uploadException(ErrorInfo.KEY_90002, e);
		}
		
		return result;
	}



}
