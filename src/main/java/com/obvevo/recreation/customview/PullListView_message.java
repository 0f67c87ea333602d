/*
 * Adds nothing to PullListView; both constructors pass straight through, so pulling and refreshing
 * behave identically.
 */
package com.obvevo.recreation.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 消息列表用的下拉刷新 ListView，与 PullListView 相同
 */
public class PullListView_message extends PullListView {

	public PullListView_message(Context context) {
		super(context);
	}

	public PullListView_message(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
