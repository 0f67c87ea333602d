/*
 * Lets a ViewPager host zoomable images without crashing during multi-finger gestures. The only
 * change from the plain pager is the intercept check.
 */
package com.obvevo.recreation.scaletest.ScaleView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放 ScaleView 的 ViewPager：双指缩放时 ViewPager 的 onInterceptTouchEvent 会因触点序号越界抛出
 * IllegalArgumentException，这里接住，当作不拦截。
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When the superclass throws on a bad pointer index, answering false leaves the event with
		// the child, so the zoom gesture continues instead of the app crashing.
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}
}
