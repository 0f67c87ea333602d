/*
 * Callback contract for reporting the sliding menu's measured width and height.
 */
package com.obvevo.recreation.SlidingMenuUtil;

/** 
 * 此接口的目的就是用来获得侧滑菜单的宽、高

 */
public interface SizeCallBack {

	void getViewSize(int idx, int width, int height,int[] viewsize);

	void onGlobalLayout();
}
