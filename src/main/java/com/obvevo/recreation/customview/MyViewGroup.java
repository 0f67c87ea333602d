package com.obvevo.recreation.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * LinearLayout that animates its own content offset with a Scroller, on the one axis chosen by the
 * most recent begin call.
 */
public class MyViewGroup extends LinearLayout {
	Scroller mScroller = null;
	private int oldStartH = 0;
	private int oldStartV = 0;
	private boolean isHorizontal = false;
	View vChild = null;
	
	
	

	public MyViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);

		mScroller = new Scroller(context);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int[] locations = new int[2];
			// 获得该视图在屏幕上的坐标
			getChildAt(0).getLocationOnScreen(locations);

			if (isHorizontal) {
				// scrollTo resets the other axis to 0 on every frame.
				scrollTo(mScroller.getCurrX(), 0);
			} else {
				scrollTo(0, mScroller.getCurrY());
			}

			// 通知view重绘，这样就可以使该线程重新又调用computeScroll方法
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public void beginScrollHorizontal(int distance) {
		vChild = getChildAt(0);

		isHorizontal = true;

		int[] locations = new int[2];
		// 获得该视图在屏幕上的坐标
		vChild.getLocationOnScreen(locations);

		// Starts from the previous final X and moves by -distance over 1000 ms. With a final X of 0
		// and distance 100, it ends at -100.
		mScroller.startScroll(mScroller.getFinalX(), 0, 0 - distance, 0, 1000);
		invalidate();

	}

	public void beginScrollVertical(int distance) {
		vChild = getChildAt(0);

		isHorizontal = false;

		// oldStartV accumulates. With 50 and then distance -30 it becomes -80; a positive distance
		// is added instead.
		if (distance < 0) {
			oldStartV = 0 - (Math.abs(distance) + Math.abs(oldStartV));
		} else {
			oldStartV += distance;
		}

		// Starts from the offset before this call, oldStartV - distance, and ends at oldStartV.
		mScroller.startScroll(0, oldStartV - distance, 0, distance, 1000);
		invalidate();

	}
}
