/*
 * A Universal Image Loader displayer that builds a new ARGB_8888 bitmap for the target view. It
 * paints the source through a BitmapShader as one antialiased circle, and the source bitmap itself
 * is left as it is.
 */
package com.obreto.netops.app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 圆形图片显示器(用于用户头像): 取图片中间的正方形, 裁成圆形后显示
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// ARGB_8888 keeps an alpha channel, so the corners outside the circle stay transparent.
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// 把原图中间的正方形移到(0,0)
		Matrix matrix = new Matrix();
		// For a 300x200 bitmap, size is 200, so the shader shifts by -50 on x and 0 on y, centring
		// the square.
		matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);
		float r = size / 2f;
		// Centre and radius all equal half the side, so the circle touches all four edges of the
		// square output.
		canvas.drawCircle(r, r, r, paint);

		imageAware.setImageBitmap(output);
	}
}
