/*
 * Links a clear button to an EditText. The button is visible only while the field has focus and
 * holds text, and clicking it empties the field and hides the button.
 */
package com.obvevo.recreation.util;

import android.view.View;
import android.widget.EditText;

public class EditTextFocusListener implements View.OnFocusChangeListener {

	private View cancel;
	private EditText et;

	public EditTextFocusListener(EditText editText, View cancelView) {
		et = editText;
		cancel = cancelView;

		// The constructor attaches the clear action to the button, but the object still has to be
		// set as the EditText's focus listener to control visibility.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et.setText("");
				cancel.setVisibility(View.INVISIBLE);
			}
		});
	}

	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus && et.getText().toString().length() > 0) {
			cancel.setVisibility(View.VISIBLE);
		} else {
			cancel.setVisibility(View.INVISIBLE);
		}

	}
}
