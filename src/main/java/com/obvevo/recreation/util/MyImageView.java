/*
 * An ImageView whose onDraw draws nothing for a BitmapDrawable with a recycled bitmap, and draws
 * all other content as ImageView does.
 */
package com.obvevo.recreation.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 瀑布流的图片控件：瀑布流会回收滑出屏幕的位图，这里在位图已被回收时不再绘制，免得抛异常。
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// Returning before super.onDraw leaves the view blank for that frame; no placeholder
			// is drawn.
			if (bitmap != null && bitmap.isRecycled()) {
				return;
			}
		}
		super.onDraw(canvas);
	}
}
