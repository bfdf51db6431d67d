/*
 * Starts a QQ login. If the app context has no cached QQ authorization model, it fetches one on a
 * background thread, shows a loading dialog and passes the reply to a handler on the creating
 * thread. The handler clears the busy flag and dialog, stores the model in the app context and
 * calls the listener, which opens QQLoginActivity; with a cached model the activity opens at once.
 * Static helpers download a bitmap, show a result dialog and show one shared toast.
 */
package com.obreto.netops.app.qqapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.obreto.netops.app.common.AppUtilsHelper;
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.logic.AppClient;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.PlatformAuthModel;
import com.obreto.netops.app.widget.AppLoadingDataDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class QQHelper {

	private final static String TAG = "qq";
	private static final int WHAT_FAIL = -1;
	private static final int WHAT_LOAD_PLATFORM_INFO = 1;
	private Activity mActivity;
	private AppLoadingDataDialog mDialog;
	private WxHandler mHandler;
	private boolean isLoading;
	private PlatFormListener mListener;
	private static Toast mToast;

	public interface PlatFormListener {
		public void loadFinish();
	}

	/**
	 * Returns null for a null activity; the constructor creates a Handler, so this must run on a
	 * thread with a Looper.
	 */
	public static QQHelper newInstance(Activity activity) {
		if (activity == null) {
			return null;
		}
		QQHelper wx = new QQHelper(activity);
		wx.mActivity = activity;
		wx.mDialog = AppLoadingDataDialog.newInstance(activity);
		return wx;
	}

	private QQHelper(Activity activity) {
		mHandler = new WxHandler(activity);
	}

	private void setPlatFormListener(PlatFormListener listener) {
		this.mListener = listener;
	}

	/**
	 * 从网络上获取当前支持的登录方式的授权信息（如：QQ的 APP ID）
	 * */
	private void login() {
		new Thread() {
			@Override
			public void run() {

				Message msg = mHandler.obtainMessage();
				try {

					String id = AppClient.platformInfoGet(ConstantHelper.PlatformAuthType.QQ);
					msg.what = WHAT_LOAD_PLATFORM_INFO;
					msg.obj = id;

				} catch (BaseException ex) {
					msg.what = WHAT_FAIL;
					msg.obj = ex;
				}
				mHandler.sendMessage(msg);
			}

		}.start();

		if (!mDialog.isShowing()) {
			mDialog.show();
		}
		// When called on the handler's thread, the reply cannot be handled before this method
		// returns, so setting the flag after start() is not too late.
		isLoading = true;
	}

	public void loginByQQ() {

		// A tap while a fetch is pending only shows a toast instead of starting another fetch.
		if (isLoading) {
			UIHelper.ToastMessage(mActivity, "正在登录中，请稍后");

		} else {

			PlatformAuthModel model = AppContext.getAppContext()
					.getPlatformAuthModel(ConstantHelper.PlatformAuthType.QQ);

			if (model == null) {

				// The listener is set only on this path, so a fetch started here opens the login
				// screen once the model is stored.
				setPlatFormListener(new PlatFormListener() {

					@Override
					public void loadFinish() {

						UIHelper.startNewActivity(mActivity,
								QQLoginActivity.class, null,
								ConstantHelper.StartActivityAnim.def);

					}

				});
				login();

			} else {

				UIHelper.startNewActivity(mActivity, QQLoginActivity.class,
						null, ConstantHelper.StartActivityAnim.def);

			}

		}

	}

	@SuppressLint("HandlerLeak")
	private class WxHandler extends Handler {

		private WeakReference<Activity> weakReference;

		protected WxHandler(Activity activity) {
			weakReference = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			Activity activity = weakReference.get();
			// If the activity has been collected, the reply is ignored, leaving isLoading true and
			// the dialog as it was.
			if (activity != null) {

				isLoading = false;
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}

				BaseException exception = null;
				switch (msg.what) {
				// -1 equals WHAT_FAIL; msg.obj holds the BaseException caught on the worker
				// thread.
				case -1:
					exception = (BaseException) msg.obj;
					UIHelper.ToastMessage(mActivity,
							exception.getErrorMessage());
					break;

				case WHAT_LOAD_PLATFORM_INFO:

					// A null or empty reply is reported as a lost connection and nothing is
					// stored.
					if (msg.obj == null || "".equals(msg.obj)) {

						UIHelper.ToastMessage(mActivity, "服务器连接已断开，请重试");

					} else {

						// The reply passes through AppUtilsHelper.deCodeStr and is stored as the
						// QQ id, where later loginByQQ calls find it.
						String id = AppUtilsHelper.deCodeStr(msg.obj + "");
						PlatformAuthModel qq = new PlatformAuthModel();
						qq.setType(ConstantHelper.PlatformAuthType.QQ);
						qq.setId(id);
						AppContext.getAppContext().setPlatformAuthModel(qq);
						if (mListener != null) {
							mListener.loadFinish();
						}

					}

					break;

				default:
					break;
				}

			}

		}
	}

	/**
	 * 从url获取图片
	 */
	public static Bitmap getbitmap(String imageUri) {
		// 显示网络上的图片
		Log.i(TAG, "getbitmap:" + imageUri);
		// Blocks on network I/O; returns null on an I/O error or out-of-memory, and BitmapFactory
		// also returns null for data it cannot decode.
		Bitmap bitmap = null;
		try {
			URL myFileUrl = new URL(imageUri);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();

			bitmap = BitmapFactory.decodeStream(is);
			is.close();

			Log.i(TAG, "image download finished." + imageUri);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			bitmap = null;
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	// 显示结果对话框，msg为null时不显示
	public static final void showResultDialog(Context context, String msg,
			String title) {

		if (msg != null) {
			// Commas become line breaks, so each comma-separated part shows on its own line.
			String rmsg = msg.replace(",", "\n");
			new AlertDialog.Builder(context).setTitle(title)
					.setMessage(rmsg).setNegativeButton("取消么?", null).create()
					.show();
		}
	}

	public static final void toastMessage(final Activity activity,
			final String message) {
		// Posted to the UI thread, so any thread may call this; the single static toast is
		// cancelled first so the new message replaces it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mToast != null) {
					mToast.cancel();
					mToast = null;
				}
				mToast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
				mToast.show();
			}
		});
	}

}
