/*
 * Feeds drawable ids to PrizeListAdapter by wrapping each one, in order, in a new PrizeListInfo
 * that has only its id set. The screen size goes through unchanged, and an empty id list gives an
 * empty grid.
 */
package com.obvevo.recreation.adapter;

import android.content.Context;

import com.obvevo.recreation.entity.PrizeListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统背景图格子的Adapter：每项是一张图片资源，行与 PrizeListAdapter 相同（sys_image 的 tag 为位置+1）。
 */
public class SystemImageAdapter extends PrizeListAdapter {

	public SystemImageAdapter(Context c, List<Integer> drawableIds,
			int screen_width, int screen_height) {
		super(c, toPrizeList(drawableIds), screen_width, screen_height);
	}

	private static List<PrizeListInfo> toPrizeList(List<Integer> drawableIds) {
		List<PrizeListInfo> list = new ArrayList<PrizeListInfo>();
		for (Integer id : drawableIds) {
			PrizeListInfo info = new PrizeListInfo();
			info.setId(id);
			list.add(info);
		}
		return list;
	}
}
