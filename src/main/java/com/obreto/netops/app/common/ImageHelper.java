/*
 * Picks a power-of-two decode factor for BitmapFactory from a bitmap's measured bounds and a
 * target size.
 */
package com.obreto.netops.app.common;

import android.graphics.BitmapFactory;

/**
 * 图片工具类
 */
public class ImageHelper {

	/**
	 * 计算图片的缩放比例: 取2的幂, 使缩放后的宽高都不小于目标宽高
	 *
	 * @param options   已用inJustDecodeBounds读出原图宽高的参数
	 * @param reqWidth  目标宽
	 * @param reqHeight 目标高
	 */
	public static int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// The factor doubles while the halved size divided by it still covers both targets.
			// Take a 2000x1000 image and a 500x250 target: the halves are 1000x500, the check
			// passes at 1 and 2 and fails at 4. The result is 4, which decodes the image to
			// exactly 500x250.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
