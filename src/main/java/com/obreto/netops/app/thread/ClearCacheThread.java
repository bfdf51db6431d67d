/*
 * Empties the image loader's memory and disk caches on a worker thread, then deletes everything
 * under the app cache directory and reports the outcome to the handler given at construction. The
 * message is obtained before any work starts, so exactly one message is sent whether the steps
 * succeed or one of them throws.
 */
package com.obreto.netops.app.thread;

import android.os.Handler;
import android.os.Message;

import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 清除缓存(图片的内存和磁盘缓存, 应用缓存目录下的文件): 成功发送17, 失败发送18.
 */
public class ClearCacheThread implements Runnable {

	private Handler mHandler;

	public ClearCacheThread(Handler mHandler) {
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		Message msg = mHandler.obtainMessage();
		try {
			ImageLoader.getInstance().clearMemoryCache();
			// If either cache clear throws, the cache directory is not touched and the failure
			// code is sent.
			ImageLoader.getInstance().clearDiskCache();
			File[] files = AppContext.getAppContext().getCacheDir().listFiles();
			if (files != null) {
				for (File f : files) {
					deleteFile(f);
				}
			}
			msg.what = UIHelper.CLEAR_CACHE_SUCCESS;
		} catch (Exception e) {
			BaseException.uploadException(ErrorInfo.KEY_40013, e);
			msg.what = UIHelper.CLEAR_CACHE_FAILED;
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * 删除文件或目录(含子目录)
	 */
	private static void deleteFile(File file) {
		// Children are removed first because a directory can only be deleted once it is empty.
		// listFiles returns null for a plain file, which ends the recursion.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFile(f);
			}
		}
		file.delete();
	}
}
