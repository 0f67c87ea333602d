/*
 * Shows the live character count of a text field in a TextView, and turns it bold red once the
 * count goes past the limit.
 */
package com.obvevo.recreation.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public class EditTextCharNumberWatcher implements TextWatcher {
	private TextView tvCurrCharCount;
	private int maxNumber = 0;

	public EditTextCharNumberWatcher(TextView tvCur, int maxNumber) {
		tvCurrCharCount = tvCur;
		this.maxNumber = maxNumber;
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The test is strictly greater than. With maxNumber 140, a count of 140 stays grey and
		// normal, and 141 turns bold red.
		if (s.length() > maxNumber) {
			tvCurrCharCount.setTextSize(12);
			tvCurrCharCount.setTextColor(Color.RED);
			tvCurrCharCount.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		} else {
			tvCurrCharCount.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			tvCurrCharCount.setTextSize(12);
			tvCurrCharCount.setTextColor(0xff666666);
		}
		// Shows the total length of the text, not how many characters remain.
		tvCurrCharCount.setText(s.length()+"");
	}

}
