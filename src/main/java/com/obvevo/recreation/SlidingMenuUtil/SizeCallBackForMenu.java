package com.obvevo.recreation.SlidingMenuUtil;

import android.view.View;

/**
 * 侧滑菜单各子视图的大小：菜单滑出时内容还要露出菜单按钮，
 * 所以第 0 个（透明占位）宽为 控件宽 - 菜单按钮宽，其余（内容）与控件同宽；高都与控件相同。
 */
public class SizeCallBackForMenu implements SizeCallBack {
	private View menuBtn;
	private int menuBtnWidth;

	public SizeCallBackForMenu(View menuBtn) {
		this.menuBtn = menuBtn;
	}

	@Override
	public void onGlobalLayout() {
		menuBtnWidth = menuBtn.getMeasuredWidth();
	}

	/**
	 * @param idx
	 *            子视图的序号
	 * @param width
	 *            控件宽
	 * @param height
	 *            控件高
	 * @param viewsize
	 *            返回该子视图的 {宽, 高}
	 */
	@Override
	public void getViewSize(int idx, int width, int height, int[] viewsize) {
		viewsize[0] = idx == 0 ? width - menuBtnWidth : width;
		viewsize[1] = height;
	}
}
