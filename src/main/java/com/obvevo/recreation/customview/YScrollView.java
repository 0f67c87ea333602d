/*
 * Finishes the hosting Activity when the user swipes right far and fast enough across the scroll
 * view. Its interception test also asks a gesture detector, and that detector's onScroll can close
 * the screen.
 */
package com.obvevo.recreation.customview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class YScrollView extends ScrollView {
	private GestureDetector mGestureDetector;
	private Context mContext;

	public YScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mGestureDetector = new GestureDetector(new YScrollDetector());
		// Removes the fading edge effect.
		setFadingEdgeLength(0); // 去除边缘渐变效果
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 先交由父类/控件分发 触摸事件
		boolean scrollIntercept = super.onInterceptTouchEvent(ev);
		// 将事件派发给手势识别器
		boolean gestureIntercept = mGestureDetector.onTouchEvent(ev);
		// Intercepts only when the scroll view wants to and the detector's onScroll returned true.
		return (scrollIntercept && gestureIntercept);
	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// 当上下滑动时,e2.getX() 和 e1.getX()的差值在0 附近
			// 向右滑动时 e2.getX() 的值大于e1.getX()
			boolean flag = true;
			System.out.println("(e2.getX() - e1.getX()) > FLING_MIN_DISTANCE : " + ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE));
			System.out.println("(e2.getX() - e1.getX()) > FLING_MIN_DISTANCE : " + (Math.abs(distanceX) > FLING_MIN_VELOCITY));
			System.out.println("(e2.getX() - e1.getX()): " + (e2.getX() - e1.getX()) + ", FLING_MIN_DISTANCE:" + FLING_MIN_DISTANCE);
			System.out.println("Math.abs(distanceX): " + Math.abs(distanceX) + ", FLING_MIN_VELOCITY:" + FLING_MIN_VELOCITY);

			// For example, a press at x=10 that reaches x=70 (60 > 50) with a last step of 45 px
			// (45 > 40) finishes the Activity. The context must be an Activity for the cast to
			// work.
			if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE && Math.abs(distanceX) > FLING_MIN_VELOCITY) {
				// Returning false here stops the interception, so children keep receiving the
				// gesture.
				flag = false;
				((Activity) mContext).finish();
				System.out.println("向右侧滑动");
			} else {
				System.out.println("侧滑动");
			}
			return flag;
		}
	}

	/**
	 * Pixel thresholds: the total rightward travel and the size of the last scroll step.
	 */
	private static final int FLING_MIN_DISTANCE = 50;
	private static final int FLING_MIN_VELOCITY = 40;
}
