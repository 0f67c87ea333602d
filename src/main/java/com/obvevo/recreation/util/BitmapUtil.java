/*
 * Decodes image files at reduced memory cost and releases bitmaps from views. Scaling first picks
 * a sampled decode, then resizes to exact pixels.
 */
package com.obvevo.recreation.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * 位图工具
 */
public class BitmapUtil {

	/**
	 * 读出图片文件并缩放成 width x height：先按 2 的幂抽样解码（不小于目标大小，省内存），再缩放。
	 * 文件读不出时返回 null
	 */
	public static Bitmap bitmapZoomAndCompress(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Reads only the image size; no pixels are decoded.
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Example: a 4000x3000 file for 500x500 doubles to 2, then 4; at 8, 3000 / 8 = 375 is
		// below 500, so it decodes at 1000x750.
		while (options.outWidth / (sampleSize * 2) >= width
				&& options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		// Stretches to exactly width x height, so the aspect ratio is not kept.
		Bitmap result = Bitmap.createScaledBitmap(bitmap, width, height, true);
		// The result may be the same object as the input, and recycling it then would break the
		// returned bitmap.
		if (result != bitmap) {
			bitmap.recycle();
		}
		return result;
	}

	/**
	 * 先从 ImageView 上取下，再回收位图
	 */
	public static void recycle(Bitmap bitmap, ImageView imageView) {
		// Detached first so the view never draws a recycled bitmap.
		imageView.setImageBitmap(null);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
