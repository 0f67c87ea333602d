/*
 * Shows a clear button while an input has text and hides it once empty. Only onTextChanged acts.
 */
package com.obvevo.recreation.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * 输入框有内容时显示清除按钮, 为空时隐藏
 */
public class EditTextWatcher implements TextWatcher {

	private View cancel;

	/**
	 * The EditText parameter is not kept; only the button is used.
	 */
	public EditTextWatcher(EditText editText, View cancelView) {
		cancel = cancelView;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.length() > 0) {
			cancel.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the button's space, so the layout does not shift while typing.
			cancel.setVisibility(View.INVISIBLE);
		}
	}
}
