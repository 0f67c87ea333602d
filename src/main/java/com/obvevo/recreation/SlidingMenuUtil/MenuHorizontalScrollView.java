/*
 * Sliding menu shell. initViews puts the given views side by side in the single child layout.
 * After the first real layout it asks the SizeCallBack for each view's size and takes view 0's
 * width as the scroll distance. Opening and closing are instant scrollTo jumps between 0 and that
 * width, driven only by clickMenuBtn and repeated on every layout. menuOut is static, so all
 * instances share one open flag, and initViews resets it to closed.
 */
package com.obvevo.recreation.SlidingMenuUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 侧滑菜单：菜单布局垫在下面，本控件盖在上面，它唯一的横向子布局里放着 [透明占位, 内容布局]。
 * 滚到最左边时透明占位露出下面的菜单（菜单滑出），滚过占位的宽度时只显示内容。
 * 只由 clickMenuBtn() 切换，不跟手拖动。
 */
public class MenuHorizontalScrollView extends HorizontalScrollView {
	/** 菜单是否滑出 */
	public static boolean menuOut = false;

	private View[] children;
	private SizeCallBack sizeCallBack;
	private View menuBtn;
	/** 透明占位的宽度，也就是内容滑开的距离 */
	private int menuWidth = 0;

	public MenuHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 把 children 依次加进本控件的横向子布局，菜单收起。第一次布局完成后按 sizeCallBack
	 * 给出的宽高重新设定各子视图的大小。
	 */
	public void initViews(View[] children, SizeCallBack sizeCallBack, ListView menu) {
		this.children = children;
		this.sizeCallBack = sizeCallBack;
		ViewGroup parent = (ViewGroup) getChildAt(0);
		// 量出真实大小之前先都按屏幕宽度摆放
		int width = getResources().getDisplayMetrics().widthPixels;
		for (View child : children) {
			parent.addView(child, new LinearLayout.LayoutParams(width,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		menuWidth = width;
		menuOut = false;
		getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Layout can report before this view has a size, so this waits for a non-zero
				// width and then removes the listener so resizing runs only once.
				if (getWidth() == 0) {
					return;
				}
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				resizeChildren();
			}
		});
	}

	private void resizeChildren() {
		// Runs before getViewSize so the callback can read measured sizes first. With
		// SizeCallBackForMenu, a width of 1080 and a 120 px button give view 0 a width of 960, so
		// menuWidth becomes 960.
		sizeCallBack.onGlobalLayout();
		int[] viewsize = new int[2];
		for (int i = 0; i < children.length; i++) {
			sizeCallBack.getViewSize(i, getWidth(), getHeight(), viewsize);
			ViewGroup.LayoutParams lp = children[i].getLayoutParams();
			lp.width = viewsize[0];
			lp.height = viewsize[1];
			children[i].setLayoutParams(lp);
			if (i == 0) {
				menuWidth = viewsize[0];
			}
		}
	}

	public void setMenuBtn(View menuBtn) {
		this.menuBtn = menuBtn;
	}

	/**
	 * 菜单收起时滑出菜单，菜单滑出时滑回内容
	 */
	public void clickMenuBtn() {
		menuOut = !menuOut;
		scrollTo(menuOut ? 0 : menuWidth, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 布局后停在 menuOut 对应的位置
		scrollTo(menuOut ? 0 : menuWidth, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 触摸都交给内容，不拖动
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 菜单滑出时，菜单按钮左边（透明占位）的触摸不接，交给下面的菜单；其余的接下，不让它漏到被盖住的菜单上
		return !(menuOut && menuBtn != null && ev.getX() < getWidth() - menuBtn.getWidth());
	}
}
