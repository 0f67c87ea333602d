/*
 * Shows a message in a custom centered toast built from the my_toast layout. One Toast is kept in
 * a static field and reused, so each call inflates a fresh view, puts the text in its text view
 * and shows it through that same Toast.
 */
package com.obvevo.recreation.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevo.recreation.R;

public class ToastUtil {
	private static Toast mToast =null;
	
	public static void showToast(Context context, String str, int duration){
		if(mToast==null){
			// Created with the first caller's context and kept for all later calls.
			mToast = new Toast(context);
		}
		
		View lin_view = LayoutInflater.from(context).inflate(R.layout.my_toast, null);
		
		TextView text_view = (TextView) lin_view.findViewById(R.id.text);
		text_view.setText(str);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setView(lin_view);
	    mToast.show();//显示
	}

}
