/*
 * An ImageView that paints its bitmap as a circle. onDraw scales the bitmap to cover the view,
 * centers it through the shader matrix and draws the largest circle that fits. Drawables that are
 * not bitmaps are drawn as ImageView does.
 */
package com.obvevo.recreation.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把位图铺满控件（居中裁剪）后只画出控件内切圆的部分。
 */
public class RoundImageView extends ImageView {
	/**
	 * Reused across draws; each onDraw gives it a new shader.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (!(drawable instanceof BitmapDrawable)) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		int width = getWidth();
		int height = getHeight();
		// A recycled bitmap, or a view not yet laid out with zero size, draws nothing.
		if (bitmap == null || bitmap.isRecycled() || width == 0 || height == 0) {
			return;
		}
		// 按较大的比例缩放，使位图盖满控件，再居中
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// Example: a 100x50 bitmap in an 80x80 view scales by max(0.8, 1.6) = 1.6 to 160x80, then
		// shifts (80-160)/2 = -40 across and 0 down, which centers it.
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate((width - bitmap.getWidth() * scale) / 2,
				(height - bitmap.getHeight() * scale) / 2);
		// CLAMP repeats edge pixels past the bitmap; with the covering scale the circle never
		// reaches them.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		paint.setShader(shader);
		// The radius is half the shorter side, so the circle fits a view that is not square;
		// scaleType and padding are not applied.
		canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
	}
}
