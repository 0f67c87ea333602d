/*
 * Shows a drawable fitted and centred, then applies the user's pinch, drag and double-tap zoom on
 * top of that fit. Two matrices are kept apart: baseMatrix is rebuilt whenever the image or view
 * size changes, and suppMatrix holds only user changes, so getScale reads the zoom relative to the
 * fit. Every gesture follows the same order: change suppMatrix, call checkBounds to pull the image
 * back to the edges, then applyMatrix to draw. Touch ownership is shared with the parent pager
 * through requestParentIntercept, which is granted at fit scale or when a drag hits a horizontal
 * edge.
 */
package com.obvevo.recreation.scaletest.ScaleView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.obvevo.recreation.ImageDetailActivity;
import com.obvevo.recreation.R;

/**
 * 可缩放的图片控件：图片先按控件大小完整居中显示；双指缩放、双击放大/还原，放大后单指拖动。
 * 放大后拖到左右边缘时把滑动交还给外层（HackyViewPager），以便翻页。
 * 单击时显示/隐藏 setView 传入的标题栏（和底栏）。
 */
public class ScaleView extends ImageView {
	/**
	 * Zoom limits are factors on top of the fitted size, so 1 means "just fits" and 3 means three
	 * times that.
	 */
	private static final float MAX_SCALE = 3.0f;
	private static final float DOUBLE_TAP_SCALE = 2.0f;
	private static final long ZOOM_DURATION = 200;

	/** 把图片完整居中显示的矩阵 */
	private final Matrix baseMatrix = new Matrix();
	/** 用户的缩放和拖动 */
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Scratch matrix reused by applyMatrix and checkBounds to avoid allocating on every touch
	 * event.
	 */
	private final Matrix drawMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	/**
	 * Screen bounds of the image after the last checkBounds; onScroll reads it to decide whether
	 * an edge was reached.
	 */
	private final RectF displayRect = new RectF();
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleGestureDetector;

	private View header;
	private View bottom;
	private Activity activity;

	public ScaleView(Context context) {
		this(context, null);
	}

	public ScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Matrix scale type is required, or ImageView ignores setImageMatrix.
		super.setScaleType(ScaleType.MATRIX);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// At fit scale nothing can move, so the drag is left for the pager.
				if (getScale() <= 1f) {
					return false;
				}
				// distanceX is previous minus current position, so negating it moves the image
				// with the finger.
				suppMatrix.postTranslate(-distanceX, -distanceY);
				checkBounds();
				applyMatrix();
				// 已经拖到左边缘还往右拖，或到右边缘还往左拖：让外层接着滑
				if ((distanceX < 0 && displayRect.left >= 0)
						|| (distanceX > 0 && displayRect.right <= getWidth())) {
					requestParentIntercept(true);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Zoomed in goes back to fit; at fit it zooms to 2x around the tapped point.
				float target = getScale() > 1f ? 1f : DOUBLE_TAP_SCALE;
				post(new ZoomRunnable(getScale(), target, e.getX(), e.getY()));
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				toggleBars();
				return true;
			}
		});
		scaleGestureDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScaleBegin(ScaleGestureDetector detector) {
						// Two fingers on screen always belong to this view, so the pager is told
						// not to intercept.
						requestParentIntercept(false);
						return true;
					}

					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float factor = detector.getScaleFactor();
						// 缩放范围为 1 ~ MAX_SCALE
						if (scale * factor < 1f) {
							factor = 1f / scale;
						} else if (scale * factor > MAX_SCALE) {
							factor = MAX_SCALE / scale;
						}
						suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						checkBounds();
						applyMatrix();
						return true;
					}
				});
	}

	/**
	 * 单击时显示/隐藏标题栏
	 */
	public void setView(View header, Activity activity) {
		// Passing null as bottom makes toggleBars touch only the header.
		setView(header, null, activity);
	}

	/**
	 * 单击时显示/隐藏标题栏和底栏
	 */
	public void setView(View header, View bottom, Activity activity) {
		this.header = header;
		this.bottom = bottom;
		this.activity = activity;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Any new image resets the zoom and refits it.
		updateBaseMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each new gesture starts by setting who may intercept: the pager at fit scale, this view
		// when zoomed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 放大时先不让外层拦截，拖到边缘时再交还
			requestParentIntercept(getScale() <= 1f);
		}
		// The scale detector must see every event before the gesture detector, so pinches are
		// tracked through the same stream.
		scaleGestureDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Always true, so this view keeps receiving the rest of the gesture.
		return true;
	}

	private void requestParentIntercept(boolean allow) {
		ViewParent parent = getParent();
		if (parent != null) {
			// The platform call is phrased as "disallow", hence the negation.
			parent.requestDisallowInterceptTouchEvent(!allow);
		}
	}

	/**
	 * 换图或控件大小改变时，重新计算完整居中显示的矩阵，缩放还原
	 */
	private void updateBaseMatrix() {
		// ImageView 的构造函数里也会调用 setImageDrawable，那时成员还没初始化
		if (baseMatrix == null) {
			return;
		}
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		// Reset comes before the early return, so the zoom is cleared even when there is nothing
		// to fit yet.
		suppMatrix.reset();
		if (drawable == null || width == 0 || height == 0 || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		// CENTER keeps the aspect ratio. Example: a 1000x500 image in a 500x800 view scales by 0.5
		// to 500x250 and shifts down (800 - 250) / 2 = 275.
		baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
		applyMatrix();
	}

	private void applyMatrix() {
		drawMatrix.set(baseMatrix);
		// postConcat applies suppMatrix after the fit, so user scale focus points and translations
		// are in view pixels.
		drawMatrix.postConcat(suppMatrix);
		setImageMatrix(drawMatrix);
	}

	/**
	 * Valid only because suppMatrix gets uniform scales and translations alone, so MSCALE_X equals
	 * the zoom factor.
	 */
	private float getScale() {
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	/**
	 * 图片比控件小的方向上居中，比控件大的方向上不留空边；displayRect 为调整后的显示区域
	 */
	private void checkBounds() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		// Builds the current mapping without drawing it, so the correction can be added before
		// applyMatrix runs.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawMatrix.mapRect(displayRect);
		float dx = boundsDelta(displayRect.left, displayRect.right, getWidth());
		float dy = boundsDelta(displayRect.top, displayRect.bottom, getHeight());
		suppMatrix.postTranslate(dx, dy);
		// displayRect is shifted by the same amount, so callers see the corrected bounds without
		// mapping again.
		displayRect.offset(dx, dy);
	}

	/**
	 * Returns the shift along one axis. Example with size 500: length 300 and start 50 gives (500
	 * - 300) / 2 - 50 = 50, centring it; start 20 and end 820 gives -20; start -400 and end 400
	 * gives +100, closing the gap on the right.
	 */
	private static float boundsDelta(float start, float end, int size) {
		float length = end - start;
		if (length <= size) {
			return (size - length) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}

	/**
	 * Needs activity set through setView, since it serves as the Context for loading the header
	 * animations. Bottom animations are optional static fields and are skipped when null.
	 */
	private void toggleBars() {
		if (header == null) {
			return;
		}
		if (header.getVisibility() == View.VISIBLE) {
			header.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.cms_detail_header_out_anim));
			// Visibility is changed after the animation starts, so the out animation still plays
			// on a view that is now hidden.
			header.setVisibility(View.INVISIBLE);
			if (bottom != null && bottom.getVisibility() == View.VISIBLE) {
				if (ImageDetailActivity.animBottomOut != null) {
					bottom.startAnimation(ImageDetailActivity.animBottomOut);
				}
				bottom.setVisibility(View.GONE);
			}
		} else {
			header.setVisibility(View.VISIBLE);
			header.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.cms_detail_header_in_anim));
			if (bottom != null) {
				bottom.setVisibility(View.VISIBLE);
				if (ImageDetailActivity.animBottomIn != null) {
					bottom.startAnimation(ImageDetailActivity.animBottomIn);
				}
			}
		}
	}

	/**
	 * 双击时在 ZOOM_DURATION 内逐帧缩放到目标比例
	 */
	private class ZoomRunnable implements Runnable {
		/**
		 * Scales are absolute zoom values; run turns them into a relative factor each frame.
		 */
		private final float fromScale;
		private final float toScale;
		private final float focusX;
		private final float focusY;
		private final long startTime = SystemClock.uptimeMillis();

		ZoomRunnable(float fromScale, float toScale, float focusX, float focusY) {
			this.fromScale = fromScale;
			this.toScale = toScale;
			this.focusX = focusX;
			this.focusY = focusY;
		}

		@Override
		public void run() {
			// t is the elapsed fraction of ZOOM_DURATION, capped at 1 so the last frame lands
			// exactly on toScale.
			float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) ZOOM_DURATION);
			// Divides by the current scale because postScale multiplies. Example from 1 to 2 at t
			// = 0.5: the wanted scale is 1.5, and if the scale is now 1.3 the factor is about
			// 1.154.
			float factor = (fromScale + (toScale - fromScale) * t) / getScale();
			suppMatrix.postScale(factor, factor, focusX, focusY);
			checkBounds();
			applyMatrix();
			if (t < 1f) {
				// From API 16 the next frame goes through SDK16.postOnAnimation; older versions
				// repost after 16 ms.
				if (Build.VERSION.SDK_INT >= 16) {
					SDK16.postOnAnimation(ScaleView.this, this);
				} else {
					postDelayed(this, 16);
				}
			}
		}
	}
}
