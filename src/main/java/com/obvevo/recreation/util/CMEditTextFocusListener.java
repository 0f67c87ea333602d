/*
 * Adds nothing to EditTextFocusListener; it exists as a separate type for the account screens.
 */
package com.obvevo.recreation.util;

import android.view.View;
import android.widget.EditText;

/**
 * 账号页输入框的焦点监听, 同EditTextFocusListener
 */
public class CMEditTextFocusListener extends EditTextFocusListener {

	public CMEditTextFocusListener(EditText editText, View cancelView) {
		super(editText, cancelView);
	}
}
