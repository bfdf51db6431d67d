/*
 * Runs payments and account checks through the Alipay SDK for one order. Callers set the order id,
 * total fee and an optional expiry time before calling pay(). pay() builds the order string from
 * the current shop's account fields, signs it when the shop has a key, and calls PayTask on a new
 * thread. Status 9000 is then confirmed with the server through verify, 8000 maps to WAIT_CONFIRM,
 * and anything else, or an exception, gives FALSE. Each outcome is posted through a main-looper
 * Handler, so the callback runs on the UI thread.
 */
package com.obreto.netops.app.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.obreto.netops.app.common.ConstantHelper.AppPayResult;
import com.obreto.netops.app.common.DateHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.StringHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.interfaces.MobilePay;
import com.obreto.netops.app.logic.ShopTradeClient;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.Shop;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;
import java.util.Locale;

/**
 * 支付宝支付<br>
 * The order is signed with the current shop's Alipay account (partner, seller, RSA key); the Alipay SDK runs off
 * the UI thread, and the result is handed to the callback on the UI thread.
 */
public class AlipayHelper implements MobilePay {

	/**
	 * 支付结果回调: TRUE / WAIT_CONFIRM / FALSE after pay(), CHECK with a Boolean (Alipay account present) after
	 * check()
	 */
	public interface PayResultCallBack {
		void doPayResult(AppPayResult result, Object obj);
	}

	/** 支付成功 */
	private static final String STATUS_SUCCESS = "9000";
	/** 支付结果确认中 */
	private static final String STATUS_WAIT_CONFIRM = "8000";

	/**
	 * May be null; postResult then drops the result silently.
	 */
	private PayResultCallBack mCallBack;
	private Fragment mFragment;
	/**
	 * Bound to the main looper, so results produced on the worker threads reach the callback on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Expiry in yyyy-MM-dd HH:mm:ss form; an empty or unparseable value means no timeout parameter
	 * is added to the order.
	 */
	private String mActiveTime;
	/**
	 * Formatted to two decimals with a period separator when the order string is built.
	 */
	private Double mTotalFee;
	/**
	 * Used as out_trade_no, inside the subject and body, and as the id sent to the server check.
	 */
	private Long mTid;

	public AlipayHelper(PayResultCallBack callBack, Fragment fragment) {
		mCallBack = callBack;
		mFragment = fragment;
	}

	@Override
	public void setActiveTime(String activeTime) {
		mActiveTime = activeTime;
	}

	@Override
	public void setTotalFee(Double totalFee) {
		mTotalFee = totalFee;
	}

	@Override
	public void setTid(Long tid) {
		mTid = tid;
	}

	/**
	 * 检查支付宝账户是否存在
	 */
	@Override
	public void check() {
		// The activity is taken on the calling thread, so the worker never touches the fragment.
		final Activity activity = mFragment.getActivity();
		new Thread() {
			@Override
			public void run() {
				boolean isExist = false;
				try {
					// checkAccountIfExist blocks, hence the separate thread; any failure is
					// reported and treated as no account.
					isExist = new PayTask(activity).checkAccountIfExist();
				} catch (Exception e) {
					BaseException.uploadException(ErrorInfo.KEY_73003, e);
				}
				postResult(AppPayResult.CHECK, isExist);
			}
		}.start();
	}

	/**
	 * 支付
	 */
	@Override
	public void pay() {
		final Activity activity = mFragment.getActivity();
		new Thread() {
			@Override
			public void run() {
				// Starts as FALSE, so any status other than the two known ones, or an exception,
				// reports failure.
				AppPayResult payResult = AppPayResult.FALSE;
				String memo = null;
				try {
					// PayTask.pay blocks until the user leaves the payment screen, which is why
					// this runs off the main thread.
					String result = new PayTask(activity).pay(getOrderInfo());
					AppContext.showLog("【支付宝】支付结果：" + result);
					String resultStatus = getValue(result, "resultStatus");
					memo = getValue(result, "memo");
					if (STATUS_SUCCESS.equals(resultStatus)) {
						// 支付宝反馈成功，由服务器验证支付结果
						payResult = verify(result);
					} else if (STATUS_WAIT_CONFIRM.equals(resultStatus)) {
						payResult = AppPayResult.WAIT_CONFIRM;
					}
				} catch (Exception e) {
					// The value returned by uploadException replaces memo, so on an exception the
					// callback gets that value instead of the SDK's memo.
					memo = BaseException.uploadException(ErrorInfo.KEY_73002, e);
				}
				postResult(payResult, memo);
			}
		}.start();
	}

	/**
	 * 服务器验证支付结果; a result the server could not confirm (offline or refused) is left waiting for
	 * confirmation
	 */
	private AppPayResult verify(String result) {
		try {
			// A non-null reply counts as confirmed. A null reply or an exception falls through to
			// WAIT_CONFIRM, never FALSE, because the SDK has already reported success.
			if (ShopTradeClient.checPayResult(mTid, result) != null) {
				return AppPayResult.TRUE;
			}
		} catch (Exception e) {
			BaseException.uploadException(ErrorInfo.KEY_73001, e);
		}
		return AppPayResult.WAIT_CONFIRM;
	}

	private void postResult(final AppPayResult result, final Object obj) {
		// The null check runs at delivery time on the main thread, so a callback cleared meanwhile
		// is skipped.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCallBack != null) {
					mCallBack.doPayResult(result, obj);
				}
			}
		});
	}

	/**
	 * 订单信息 (mobile.securitypay.pay), signed with the shop's RSA private key when it has one
	 */
	private String getOrderInfo() throws Exception {
		Shop shop = AppContext.getAppContext().getCurrentShop();
		// With no current shop, every account field is empty and the order string is returned
		// without a signature.
		String partner = shop == null ? "" : shop.getPartner();
		String seller = shop == null ? "" : shop.getSeller();
		// For example, shop name A with tid 42 gives the subject "A订单42"; a missing name gives
		// just "订单42".
		String subject = (shop == null || shop.getName() == null ? "" : shop.getName()) + "订单" + mTid;

		StringBuilder order = new StringBuilder();
		order.append("partner=\"").append(partner).append("\"");
		order.append("&seller_id=\"").append(seller).append("\"");
		order.append("&out_trade_no=\"").append(mTid).append("\"");
		order.append("&subject=\"").append(subject).append("\"");
		order.append("&body=\"").append(subject).append("\"");
		// Locale.US keeps a period as the decimal mark, so 12.5 becomes "12.50".
		order.append("&total_fee=\"").append(String.format(Locale.US, "%.2f", mTotalFee)).append("\"");
		order.append("&service=\"mobile.securitypay.pay\"");
		order.append("&payment_type=\"1\"");
		order.append("&_input_charset=\"utf-8\"");
		// 未付款交易的超时时间: the minutes left until the order's valid time
		Date activeTime = StringHelper.isEmpty(mActiveTime) ? null : DateHelper.strToDateLong(mActiveTime);
		if (activeTime != null) {
			// Integer division truncates, so an expiry 90.5 minutes away gives 90m. A time already
			// past, or less than a minute away, is clamped to 1m.
			long minutes = Math.max(1, (activeTime.getTime() - System.currentTimeMillis()) / 60000);
			order.append("&it_b_pay=\"").append(minutes).append("m\"");
		}

		String content = order.toString();
		String rsaPrivate = shop == null ? null : shop.getRsaPrivate();
		if (StringHelper.isEmpty(rsaPrivate)) {
			return content;
		}
		// The Base64 signature is URL-encoded, so characters such as + and / are sent escaped
		// inside the quoted value.
		return content + "&sign=\"" + URLEncoder.encode(sign(content, rsaPrivate), "UTF-8") + "\"&sign_type=\"RSA\"";
	}

	private static String sign(String content, String rsaPrivate) throws Exception {
		// The key string is decoded as Base64 PKCS#8. A malformed key throws here; pay() catches
		// that and reports FALSE.
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.decode(rsaPrivate, Base64.DEFAULT)));
		Signature signature = Signature.getInstance("SHA1WithRSA");
		signature.initSign(key);
		signature.update(content.getBytes("UTF-8"));
		// NO_WRAP keeps the signature free of line breaks inside the order string.
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	/**
	 * 取结果中的值, e.g. resultStatus={9000};memo={};result={...}
	 */
	private static String getValue(String result, String key) {
		// For key memo in resultStatus={x};memo={canceled}, the prefix is found, start moves past
		// the brace, and the text up to the next } gives "canceled". A missing key gives null. A
		// value containing } is cut at the first one. A missing closing brace returns the rest of
		// the string.
		String prefix = key + "={";
		int start = result.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		int end = result.indexOf("}", start);
		return end < 0 ? result.substring(start) : result.substring(start, end);
	}
}
