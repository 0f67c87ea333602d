/*
 * A pull-to-refresh view. It lets PullDownView do the work and only adapts the listener type and
 * exposes its header view.
 */
package com.obvevo.recreation.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 瀑布流页面的下拉刷新控件，下拉、刷新、收起都由 PullDownView 完成。
 * 另外把刷新头放在静态的 refreshView 里，供 WaterfallActivity 在标题栏动画时显示/隐藏。
 */
public class RefreshableView extends PullDownView {
	/** 刷新头（PullDownView 把它加为第 0 个子视图） */
	public static View refreshView;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This relies on the superclass constructor having already added the header as child 0, or
		// it stores null. Each new instance overwrites the static field.
		refreshView = getChildAt(0);
	}

	public void setRefreshListener(final RefreshListener listener) {
		// Wraps the caller's listener so that it receives this RefreshableView rather than a
		// PullDownView.
		super.setRefreshListener(new PullDownView.RefreshListener() {
			@Override
			public void onRefresh(PullDownView view) {
				listener.onRefresh(RefreshableView.this);
			}
		});
	}

	public interface RefreshListener {
		public void onRefresh(RefreshableView view);
	}
}
