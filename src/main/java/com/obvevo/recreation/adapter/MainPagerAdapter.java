/*
 * Pages are a fixed list of prebuilt views. instantiateItem adds the view at that position to the
 * pager and returns the view itself as the key, so isViewFromObject is an identity check.
 * destroyItem only detaches the view, leaving it in the list for later reuse.
 */
package com.obvevo.recreation.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 的Adapter，每页是列表中的一个 View
 */
public class MainPagerAdapter extends PagerAdapter {

	private List<View> views;

	public MainPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
