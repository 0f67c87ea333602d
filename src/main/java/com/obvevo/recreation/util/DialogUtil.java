/*
 * Builds custom dialogs sized from the screen and manages one shared, non-cancelable loading
 * dialog. The custom dialog methods show the dialog first and then set a transparent background,
 * the size and the content view on its window. The loading dialog lives in a static field, so
 * showLoadingDialog and closeLoadingDialog act as a pair across the whole app and track only one
 * dialog at a time.
 */
package com.obvevo.recreation.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvevo.recreation.R;
import com.obvevo.recreation.cminterface.IBindEvent;

public class DialogUtil {
	private static final String TAG = "DialogUtil";
	
	/**
	 * Holds only the most recently shown loading dialog. showLoadingDialog overwrites it each
	 * time.
	 */
	protected static ProgressDialog progressDialog;
	protected static PopupWindow loadPopu;
	protected static TextView tvText;
	public static Dialog getCustomDialog(Activity context,
			View view) {
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		Display d = context.getWindowManager()
				.getDefaultDisplay(); // 获取屏幕宽、高用
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		// Width is 90% and height 80% of the display, so a 1080x1920 screen gives 972x1536.
		lp.width = (int) (d.getWidth() * 0.9); // 宽度为屏幕的0.9
		lp.height = (int) (d.getHeight() * 0.8);
		window.setAttributes(lp);
		
		window.setContentView(view);
		
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	public static Dialog getCustomDialog_event(Activity context,
			int layout , IBindEvent bindEvent) {
		View view = context.getLayoutInflater().inflate(layout, null);
		
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		Display d = context.getWindowManager()
				.getDefaultDisplay(); // 获取屏幕宽、高用
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		// Only the width is set here, so the height keeps whatever the window attributes already
		// had.
		lp.width = (int) (d.getWidth() * 0.9); // 宽度为屏幕的0.9
		window.setAttributes(lp);
		
		window.setContentView(view);
		// bindEvent runs after the view becomes the content, so it can look up child views and
		// attach listeners. Passing null skips it.
		if (bindEvent != null) {
			bindEvent.bindEvent(view);
		}
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	public static void showLoadingDialog(Activity context, String txt) {

		// When the activity is finishing nothing happens at all, and any earlier loading dialog
		// stays open.
		if(!context.isFinishing()){
			InputMethodUtil.hideInputMethod(context);
			Log.d(TAG, "context have create progressDialog!");
			closeLoadingDialog();// 先关掉还开着的上一个，免得它的引用丢了再也关不掉
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(txt);
			progressDialog.show();
		}
	}
	public static void closeLoadingDialog() {
			// The reference is kept after dismiss, so a second call dismisses the same dialog
			// again.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
	}
}
