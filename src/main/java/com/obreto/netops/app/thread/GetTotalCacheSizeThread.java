/*
 * Sums the sizes of all files under the app cache directory, plus the image loader's cache
 * directory when it lies outside it. The total is turned into a display string and sent to the
 * handler. The same what code is used on success and on failure. On failure obj holds whatever
 * uploadException returns, not a size string, so the receiver must check obj's type.
 */
package com.obreto.netops.app.thread;

import android.os.Handler;
import android.os.Message;

import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 计算缓存大小(图片缓存目录和应用缓存目录): 发送16, obj为显示用的大小文字(如"1.25MB").
 */
public class GetTotalCacheSizeThread implements Runnable {

	private Handler mHandler;

	public GetTotalCacheSizeThread(Handler mHandler) {
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		Message msg = mHandler.obtainMessage();
		msg.what = UIHelper.GET_TOTAL_CACHE_SIZE;
		try {
			AppContext mAppContext = AppContext.getAppContext();
			File cacheDir = mAppContext.getCacheDir();
			long size = getDirSize(cacheDir);
			String imageDir = mAppContext.getImageLoaderCacheDir();
			// 图片缓存目录在应用缓存目录之内时已经算过
			if (imageDir != null && !imageDir.startsWith(cacheDir.getAbsolutePath())) {
				size += getDirSize(new File(imageDir));
			}
			msg.obj = formatSize(size);
		} catch (Exception e) {
			msg.obj = BaseException.uploadException(ErrorInfo.KEY_40012, e);
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * 目录(含子目录)下所有文件的大小
	 */
	private static long getDirSize(File dir) {
		long size = 0;
		// listFiles returns null for a non-directory or an unreadable directory, which then counts
		// as 0. Directories themselves add nothing; only the lengths of regular files are summed.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.isDirectory() ? getDirSize(f) : f.length();
			}
		}
		return size;
	}

	/**
	 * 转换为显示用的文字: B, KB, MB, GB
	 */
	private static String formatSize(long size) {
		// Example: 1310720 bytes is not below 1048576 but is below 1073741824, and 1310720 /
		// 1048576 = 1.25 gives "1.25MB". Sizes under 1024 are printed without decimals, e.g.
		// "512B".
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024d) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024d * 1024)) + "MB";
		}
		return df.format(size / (1024d * 1024 * 1024)) + "GB";
	}
}
