/*
 * Shows a short-lived message bar over the activity's content. show inflates the bar into
 * android.R.id.content and slides it down from above. After SHOW_TIME it slides back up, and it is
 * removed ANIM_TIME later. Each call adds a separate bar.
 */
package com.obvevo.recreation.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.obvevo.recreation.R;

/**
 * 从界面顶部滑出的消息条, 显示几秒后滑回并移除
 */
public class MessageSidebar {

	/** 停留时间 */
	private static final int SHOW_TIME = 3000;
	/** 滑入滑出时间 */
	private static final int ANIM_TIME = 300;

	private Activity mActivity;

	private MessageSidebar(Activity activity) {
		mActivity = activity;
	}

	public static MessageSidebar createMessageSidebar(Activity activity) {
		return new MessageSidebar(activity);
	}

	/**
	 * 显示消息
	 */
	public void show(String msg) {
		final ViewGroup parent = (ViewGroup) mActivity.findViewById(android.R.id.content);
		// Inflating with the parent but without attaching gives the bar the parent's layout
		// params; addView below attaches it.
		final View sidebar = LayoutInflater.from(mActivity).inflate(R.layout.jm_message_sidebar_layout, parent, false);
		TextView tvMessage = (TextView) sidebar.findViewById(R.id.tvMessage);
		tvMessage.setText(msg);
		parent.addView(sidebar);
		// slide moves in multiples of the bar's own height: -1 to 0 brings it from one full height
		// above into its laid-out place.
		sidebar.startAnimation(slide(-1, 0));

		sidebar.postDelayed(new Runnable() {
			@Override
			public void run() {
				Animation out = slide(0, -1);
				// setFillAfter holds the bar at its hidden end position until removal, so it does
				// not flash back into view.
				out.setFillAfter(true);
				sidebar.startAnimation(out);
				sidebar.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Removal waits ANIM_TIME, the length of the exit animation, so the bar is
						// gone 3300 ms after show.
						sidebar.clearAnimation();
						parent.removeView(sidebar);
					}
				}, ANIM_TIME);
			}
		}, SHOW_TIME);
	}

	/**
	 * 纵向滑动, 以自身高度为单位
	 */
	private static Animation slide(float fromY, float toY) {
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		anim.setDuration(ANIM_TIME);
		return anim;
	}
}
