/*
 * Adds nothing to EditTextWatcher; it exists as a separate type for the account screens.
 */
package com.obvevo.recreation.util;

import android.view.View;
import android.widget.EditText;

/**
 * 账号页输入框的清除按钮, 同EditTextWatcher
 */
public class CMEditTextWatcher extends EditTextWatcher {

	public CMEditTextWatcher(EditText editText, View cancelView) {
		super(editText, cancelView);
	}
}
