/*
 * Wraps the account, login, registration, profile and address calls of MivoriaAPI as static
 * methods. Each method gets the shared AppContext through getContext, reads the signed-in user
 * from getUser_2 when the call needs a session key and user id, and checks the network. It then
 * forwards its arguments and returns the API result unchanged. Several methods send an empty
 * string in place of any password, nickname, identifier or session key that StringHelper.isEmpty
 * flags. resetUserHeaderImage first downsamples, compresses and Base64-encodes a local image
 * before uploading it.
 */
package com.obreto.netops.app.logic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.ImageHelper;
import com.obreto.netops.app.common.StringHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.MobileCode;
import com.obreto.netops.app.model.User;
import com.obreto.netops.app.model.UserAddress;
import com.obreto.netops.app.model.UserAddressList;
import com.obreto.netops.app.module.MivoriaAPI;

import java.io.ByteArrayOutputStream;

/**
 * Static facade over MivoriaAPI for account and address calls. Every method returns null (or false
 * for Boolean results) without calling the server when there is no network, so callers must treat
 * that value as "offline", not as a server answer.
 */
public class UserClient {
	/**
	 * Cached context shared by every method. getContext fills it on first use, and each method
	 * then reassigns it with the same value.
	 */
	private static AppContext appContext = null;

	/**
	 * Calls AppContext.getAppContext only while the cache is still null, then keeps returning the
	 * cached instance.
	 */
	private static AppContext getContext() {
		if (appContext == null) {
			appContext = AppContext.getAppContext();
		}
		return appContext;
	}

	public static final UserAddress addUserAddress(UserAddress userAddress)
			throws BaseException {
		UserAddress result = null;
		appContext = getContext();
		// currentUser is dereferenced inside the network branch without a null check, so a user
		// must be signed in before calling while online.
		User currentUser = appContext.getUser_2();
		if (appContext.isNetworkConnected()) {
			result = MivoriaAPI.userAddressAdd(currentUser.getSessionKey(),
					currentUser.getId(), userAddress.getName(),
					userAddress.getMobile(), userAddress.getState(),
					userAddress.getCity(), userAddress.getDistrict(),
					userAddress.getAddress(),
					userAddress.getIsDefaultAddress());
		}
		return result;
	}

	public static final Boolean deleteUserAddress(Long Id)
			throws BaseException {
		Boolean result = false;
		appContext = getContext();
		User currentUser = appContext.getUser_2();
		if (appContext.isNetworkConnected()) {
			result = MivoriaAPI.userAddressDel(currentUser.getSessionKey(),
					currentUser.getId(), Id);
		}
		return result;
	}

	public static final UserAddress getUserAddress(Long Id,
			ConstantHelper.AddressIsDefault isDefault) throws BaseException {
		UserAddress userAddress = null;
		appContext = getContext();
		User currentUser = appContext.getUser_2();
		if (appContext.isNetworkConnected()) {
			// The default-address flag is sent as its getValue form, together with the address id
			// and the current user's id.
			userAddress = MivoriaAPI.getUserAddressInfo(currentUser
					.getSessionKey(), Id, currentUser.getId(),
					isDefault.getValue());
		}
		return userAddress;
	}

	public static final UserAddressList getUserAddresses(int pageNo,
			Boolean isRefresh) throws BaseException {
		UserAddressList result = null;
		appContext = getContext();
		User currentUser = appContext.getUser_2();
		if (appContext.isNetworkConnected()) {
			result = MivoriaAPI.getUserAddressList(currentUser.getSessionKey(),
					currentUser.getId(), pageNo, 10);
		}
		return result;
	}

	/**
	 * 获得用户详细信息，无网络时返回null
	 * 
	 * @throws BaseException
	 */

	public static final User getUserBySessionKey() throws BaseException {
		User result = null;
		appContext = getContext();
		User userInApp = appContext.getUser_2();
		// The id and session key are read before the network check, so a signed-in user is
		// required even when offline.
		Long userId = userInApp.getId();
		String sessionkey = userInApp.getSessionKey();
		if (StringHelper.isEmpty(sessionkey))
			sessionkey = "";
		if (appContext.isNetworkConnected()) {
			result = MivoriaAPI.getUserBySessionKey(sessionkey, userId);
		}
		return result;
	}

	public static final User isRegisterUser(String mobileOrthird, String mobileCode)
			throws BaseException {
		User result = null;
		appContext = getContext();
		if (StringHelper.isEmpty(mobileOrthird))
			mobileOrthird = "";
		if (appContext.isNetworkConnected()) {
			result = MivoriaAPI.isRegisterUser(mobileOrthird, mobileCode);
		}
		return result;
	}

	public static final User loginByMobile(String mobile, String passWord)
			throws BaseException {
		User result = null;
		appContext = getContext();
		if (StringHelper.isEmpty(passWord))
			passWord = "";
		if (appContext.isNetworkConnected()) {
			result = MivoriaAPI.loginByMobile(mobile, passWord);
		}
		return result;
	}

	public static final User loginByThirdparty(String type, String openId,
			String userName, String accessToken) throws BaseException {
		User result = null;
		appContext = getContext();
		if (appContext.isNetworkConnected()) {
			result = MivoriaAPI.loginByThirdparty(type, openId, userName,
					accessToken);
		}
		return result;
	}

	public static final User registerUser(String mobile, String mobileCode,
			String passWord) throws BaseException {
		User result = null;
		appContext = getContext();
		if (StringHelper.isEmpty(passWord))
			passWord = "";
		if (appContext.isNetworkConnected()) {
			result = MivoriaAPI.registerUser(mobile, mobileCode, passWord);
		}
		return result;
	}

	public static final User resetPassword(String mobile, String mobileCode,
			String passWord) throws BaseException {
		User result = null;
		appContext = getContext();
		if (StringHelper.isEmpty(passWord))
			passWord = "";
		if (appContext.isNetworkConnected()) {
			result = MivoriaAPI.resetPassword(mobile, mobileCode, passWord);
		}
		return result;
	}

	public static final User resetNickName(Long userId, String nickName,
			String mobile, String sessionkey) throws BaseException {
		User result = null;
		appContext = getContext();
		if (StringHelper.isEmpty(nickName))
			nickName = "";
		if (appContext.isNetworkConnected()) {
			result = MivoriaAPI.updateUserName(mobile, userId, nickName,
					sessionkey);
		}
		return result;
	}

	public static final String resetUserHeaderImage(Long userId, String filePath,
			String sessionkey) throws BaseException {
		String result = null;
		// A null or empty path returns null before any network check, so null here can also mean
		// no image was given.
		if(filePath == null || filePath.isEmpty()){
			return result;
		}
		appContext = getContext();
		if (appContext.isNetworkConnected()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Decoding with inJustDecodeBounds only fills opts with the image's width and height
			// and loads no pixels. caculateInSampleSize then compares those against a 480 by 800
			// target to pick a downscale factor.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);
            opts.inSampleSize = ImageHelper.caculateInSampleSize(opts, 480, 800);
            opts.inJustDecodeBounds = false;
			// The second decode applies that sample size. It yields null for an unreadable or
			// non-image file, and then no upload happens and the result stays null.
			Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
			if (bitmap != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// JPEG quality 40 on the 0 to 100 scale keeps the upload small at the cost of
				// detail.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
				byte[] bytes = baos.toByteArray();
				if(bytes != null && bytes.length > 0){
					// Base64.DEFAULT wraps the encoded text with line breaks, so the server
					// receives multi-line Base64.
					String userImgByteStr = Base64.encodeToString(bytes, Base64.DEFAULT);
					result = MivoriaAPI.updateUserHeaderImage(userId,
					userImgByteStr, sessionkey);
				}
				
			}
		}
		return result;
	}

	public static final User updateUserInfo(String mobile, Long userId,
			String passWord, String sessionkey) throws BaseException {
		User result = null;
		appContext = getContext();
		if (StringHelper.isEmpty(passWord))
			passWord = "";
		if (appContext.isNetworkConnected()) {
			result = MivoriaAPI.updateUserInfo(mobile, userId, passWord,
					sessionkey);
		}
		return result;
	}

	public static final MobileCode sendMobileCode(String mobile,
			String forgotType, String codeMode) throws BaseException {
		MobileCode result = null;
		appContext = getContext();
		if (appContext.isNetworkConnected()) {
			result = MivoriaAPI.sentMobileCode(mobile, forgotType, codeMode);
		}
		return result;
	}

	public static final Boolean updateUserAddress(UserAddress userAddress)
			throws BaseException {
		Boolean result = false;
		appContext = getContext();
		User currentUser = appContext.getUser_2();
		if (appContext.isNetworkConnected()) {
			// Unlike addUserAddress, this passes userAddress.getId() so the server knows which
			// stored address to overwrite.
			result = MivoriaAPI.userAddressEdit(currentUser.getSessionKey(),
					currentUser.getId(), userAddress.getName(),
					userAddress.getMobile(), userAddress.getState(),
					userAddress.getCity(), userAddress.getDistrict(),
					userAddress.getAddress(), userAddress.getId(),
					userAddress.getIsDefaultAddress());
		}
		return result;
	}
}
