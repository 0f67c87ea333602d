/*
 * Each touch reaches the shared YScrollDetector through onTouchEvent. With the two-argument
 * constructor, it also reaches the detector through the touch listener first, whose false return
 * lets onTouchEvent still run.
 */
package com.obvevo.recreation.customview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout that finishes its host Activity on a rightward swipe. Every constructor sets the
 * detector and the context; only the two-argument one also adds the touch listener.
 */
public class MyFrameLayout extends FrameLayout {
	private Context mContext = null;

	private GestureDetector mGestureDetector;

	public MyFrameLayout(Context context) {
		super(context);
		mContext = context;
		mGestureDetector = new GestureDetector(new YScrollDetector());
	}

	public MyFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		// 声明检测手势的对象
		mGestureDetector = new GestureDetector(new YScrollDetector());
		setFadingEdgeLength(0);
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 在MyFrameLayout的dispatchTouchEvent分发事件时
				// 去调用类中mGestureDetector检测手势的 onTouchEvent
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});
	}

	public MyFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mGestureDetector = new GestureDetector(new YScrollDetector());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's result is only printed; the value returned is the FrameLayout's own.
		System.out.println("mGestureDetector.onTouchEvent(event): "
				+ mGestureDetector.onTouchEvent(event));
		return super.onTouchEvent(event);
	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Needs a rightward move over 100 px and a speed above 200 px/s in either direction. From
		 * x 50 to 200 at -300 px/s closes the Activity; a 150 px leftward swipe does not. The
		 * context must be an Activity or the cast fails.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// X轴的坐标位移大于100，且velocityX的绝对值大于200时关闭界面
			if (e2.getX() - e1.getX() > 100
					&& Math.abs(velocityX) > 200) {
				((Activity) mContext).finish();
				return false;
			}
			return true;
		}
	}

}
