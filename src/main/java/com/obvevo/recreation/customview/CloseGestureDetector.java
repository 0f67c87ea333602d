/*
 * Gesture listener that finishes the hosting Activity on a fast rightward horizontal fling, and
 * claims every scroll so the detector keeps tracking the gesture.
 */
package com.obvevo.recreation.customview;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

class CloseGestureDetector extends GestureDetector.SimpleOnGestureListener {
	private Context mContext;

	public CloseGestureDetector(Context context) {
		mContext = context;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Example: velocityX 2500 with velocityY 800 finishes the Activity, while velocityX -2500
		// or 1500 falls through to the default handling.
		if (velocityX > 2000 && Math.abs(velocityX) > Math.abs(velocityY)) {
			Activity activity = (Activity) mContext;
			activity.finish();
			return true;
		} else {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}
}
