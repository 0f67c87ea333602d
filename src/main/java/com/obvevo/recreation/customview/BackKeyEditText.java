/*
 * EditText that catches the Back key before the input method sees it and forwards it to the
 * hosting Activity's onKeyDown.
 */
package com.obvevo.recreation.customview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class BackKeyEditText extends EditText {

	public BackKeyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BackKeyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BackKeyEditText(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// Returning true keeps the input method from handling Back; the cast requires the view's
		// context to be an Activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			((Activity) getContext()).onKeyDown(KeyEvent.KEYCODE_BACK, event);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
