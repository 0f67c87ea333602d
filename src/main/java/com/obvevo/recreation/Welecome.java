/*
 * Splash screen that picks a welcome image from the current month and day. After 1.5 seconds on a
 * background thread, it opens CMSActivity and finishes.
 */
package com.obvevo.recreation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.widget.ImageView;

public class Welecome extends Activity {
	private ImageView top_image;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welecome);
		top_image = (ImageView) findViewById(R.id.top_img);
		Time t = new Time();
		t.setToNow();
		// Time.month counts from 0, so adding 1 gives 1 to 12. For example, 1 April gives month 4
		// and date 1, which picks w_foolday.
		int month = t.month + 1;
		int date = t.monthDay;
		// 按季节和节日选择欢迎图
		if (month >= 3 && month <= 5) {
			if(month==4&&date==1)
				top_image.setBackgroundResource(R.drawable.w_foolday);
			else
				top_image.setBackgroundResource(R.drawable.w_spring);

		} else if (month >= 6 && month <= 8) {
			// Covers 12 June through 13 July inclusive; the rest of June to August gets w_summer.
			if ((month == 6 && date >= 12) || (month == 7 && date <= 13)) {
				top_image.setBackgroundResource(R.drawable.w_brasil);
			} else
				top_image.setBackgroundResource(R.drawable.w_summer);
		} else if (month >= 9 && month <= 11) {
			top_image.setBackgroundResource(R.drawable.w_autumn);
		} else if (month == 12 || month <= 2) {
			// December is matched by month == 12 and January and February by month <= 2, so with
			// values 1 to 12 every month reaches one branch.
			top_image.setBackgroundResource(R.drawable.w_winter);
		}

		// Waits 1.5 s off the main thread, then opens CMSActivity and closes the splash screen,
		// unless the user has left it meanwhile.
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(1500);
					if (Welecome.this.isFinishing()) {
						return;
					}
					Intent intent = new Intent(Welecome.this, CMSActivity.class);
					startActivity(intent);
					Welecome.this.finish();
				} catch (Exception e) {
					Log.e("Thread-error", e.getMessage());
					e.printStackTrace();
				}

			}

		}.start();

	}
}
