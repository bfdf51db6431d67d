/*
 * Encodes a bitmap as full-quality PNG bytes in memory, and can recycle the bitmap once it is
 * encoded.
 */
package com.obreto.netops.app.wxapi;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import java.io.ByteArrayOutputStream;

/**
 * 微信工具类
 */
public class Util {

	/**
	 * 图片转为字节数组(PNG)，needRecycle为true时回收图片
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, output);
		// Recycling comes after compress, when the bytes are already in the stream; once it is
		// done, the caller must not draw or encode bmp again.
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
