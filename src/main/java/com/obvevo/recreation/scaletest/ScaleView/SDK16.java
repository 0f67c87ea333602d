package com.obvevo.recreation.scaletest.ScaleView;

import android.annotation.TargetApi;
import android.view.View;

/**
 * View.postOnAnimation exists only from API 16, so callers must check the SDK level before calling
 * this.
 */
@TargetApi(16)
public class SDK16 {

	/**
	 * Causes the Runnable run to be executed on the next animation frame.
	 */
	public static void postOnAnimation(View view , Runnable run) {
		view.postOnAnimation(run);
	}

}
