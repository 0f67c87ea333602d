/*
 * Lets the list handle every touch as usual, while also feeding each touch to a
 * CloseGestureDetector-backed gesture detector. Fading edges are turned off and long-click is
 * enabled.
 */
package com.obvevo.recreation.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

public class YScrollListView extends ListView{
	private GestureDetector mGestureDetector;

	public YScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(new CloseGestureDetector(context));
		setFadingEdgeLength(0);
		this.setLongClickable(true);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 　将事件派发给手势识别器
		mGestureDetector.onTouchEvent(ev);
		// The detector's result is ignored; the list's own handling decides the return value.
		return super.onTouchEvent(ev);
	}
}
