/*
 * A ScrollView that scrolls as usual but answers a first-finger down as handled and an
 * extra-finger down as not handled, logging which one it saw.
 */
package com.obvevo.recreation.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView{

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	// 可以判断单点和多点的触摸情况
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Scrolling runs first; the switch only replaces the return value for those two actions.
		boolean handled = super.onTouchEvent(e);
		
		switch(e.getAction()&MotionEvent.ACTION_MASK)//getAction()&MotionEvent.ACTION_MASK = MotionEvent.ACTION_POINTER_DOWN，则表示不止一个点按下了，是多点操作
		{
		case MotionEvent.ACTION_DOWN:
			System.out.println("单点触控……");
			handled = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			System.out.println("多点触控……");
			handled = false;
			break;
		default:
			break;
		}
		
		return handled;
	}
	
}
