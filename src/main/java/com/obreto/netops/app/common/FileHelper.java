/*
 * Resolves a named cache subdirectory, preferring external storage and falling back to internal
 * cache, and lists the plain files directly inside a directory.
 */
package com.obreto.netops.app.common;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具类
 */
public class FileHelper {

	/**
	 * 获取应用缓存下的目录(不存在则创建), 优先使用外部存储的缓存目录
	 *
	 * @param context 上下文
	 * @param dirName 目录名
	 * @return 目录的绝对路径, 无法创建时返回null
	 */
	public static String getAppCache(Context context, String dirName) {
		File root = context.getExternalCacheDir();
		// getExternalCacheDir returns null when external storage is unavailable, so the internal
		// cache is used instead.
		if (root == null) {
			root = context.getCacheDir();
		}
		File dir = new File(root, dirName);
		// mkdirs also creates missing parents; an existing directory skips creation entirely.
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 列出目录下的文件(不含子目录)
	 *
	 * @return 文件列表, 目录不存在时为空列表
	 */
	public static List<File> listPathFiles(String path) {
		List<File> files = new ArrayList<File>();
		File[] list = new File(path).listFiles();
		// listFiles returns null for a missing path or a non-directory, which leaves the list
		// empty.
		if (list != null) {
			for (File f : list) {
				if (f.isFile()) {
					files.add(f);
				}
			}
		}
		return files;
	}
}
