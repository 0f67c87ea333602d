/*
 * Image-topic comments: CommontsAdapter fixed to ImgCommentInfo with every argument passed
 * through, so rows, position tags and ding disabling behave the same.
 */
package com.obvevo.recreation.adapter;

import android.content.Context;
import android.view.View;

import com.obvevo.recreation.entity.ImgCommentInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 图片评论列表的Adapter
 */
public class ImgCommontsAdapter extends CommontsAdapter<ImgCommentInfo> {

	public ImgCommontsAdapter(Context context, int textViewResourceId, List<ImgCommentInfo> objects,
			View.OnClickListener listener, HashMap<Integer, Integer> dingMap) {
		super(context, textViewResourceId, objects, listener, dingMap);
	}
}
