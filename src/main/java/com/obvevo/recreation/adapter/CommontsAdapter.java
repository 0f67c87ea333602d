/*
 * Binds comment rows for any CmsCommentInfo type: nickname, formatted date, content and ding
 * count. Rows are recycled through a ViewHolder. The three click areas get the shared listener
 * once at inflation and a fresh position tag on each bind. The ding area is disabled for comments
 * whose com_id is in dingMap.
 */
package com.obvevo.recreation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obvevo.recreation.R;
import com.obvevo.recreation.entity.CmsCommentInfo;
import com.obvevo.recreation.util.StringUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 姐们内容评论列表的Adapter，图片评论（ImgCommontsAdapter）也用它。
 * layoutUser、layoutRef、layoutDing 以行位置（Integer）为 tag，点击交给传入的监听器。
 */
public class CommontsAdapter<T extends CmsCommentInfo> extends ArrayAdapter<T> {

	private LayoutInflater inflater;
	private View.OnClickListener listener;
	/** 评论id -> 顶过它的用户id（未登录为 -1） */
	private HashMap<Integer, Integer> dingMap;

	public CommontsAdapter(Context context, int textViewResourceId, List<T> objects,
			View.OnClickListener listener, HashMap<Integer, Integer> dingMap) {
		super(context, textViewResourceId, objects);
		this.inflater = LayoutInflater.from(context);
		this.listener = listener;
		this.dingMap = dingMap;
	}

	/**
	 * 换上新的顶记录并刷新列表
	 */
	public void notifyDataSetChanged(HashMap<Integer, Integer> dingMap) {
		// The map is stored by reference, not copied, and every visible row rereads it on this
		// refresh.
		this.dingMap = dingMap;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.jm_cms_comments_list_item_layout, null);
			holder = new ViewHolder();
			holder.layoutUser = convertView.findViewById(R.id.layoutUser);
			holder.layoutRef = convertView.findViewById(R.id.layoutRef);
			holder.layoutDing = convertView.findViewById(R.id.layoutDing);
			holder.tvNick = (TextView) convertView.findViewById(R.id.tvFirstNick);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvFirstDate);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.tvDingCount = (TextView) convertView.findViewById(R.id.tvDingCount);
			holder.layoutUser.setOnClickListener(listener);
			holder.layoutRef.setOnClickListener(listener);
			holder.layoutDing.setOnClickListener(listener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		T info = getItem(position);
		holder.tvNick.setText(info.getNickname());
		holder.tvDate.setText(StringUtil.formatDate(info.getCreate_time()));
		holder.tvContent.setText(info.getContent());
		// Concatenation turns the count into a String, so the CharSequence overload of setText is
		// used.
		holder.tvDingCount.setText(info.getGood() + "");

		// Tags must be reset here because a recycled row still carries an earlier row's position.
		// A click handler reads the Integer tag and can pass it to getItem.
		holder.layoutUser.setTag(position);
		holder.layoutRef.setTag(position);
		holder.layoutDing.setTag(position);
		// 顶过的评论不能再顶
		boolean dinged = dingMap != null && dingMap.containsKey(info.getCom_id());
		holder.layoutDing.setEnabled(!dinged);
		holder.tvDingCount.setTextColor(dinged ? 0xffe0454f : 0xff999999);
		return convertView;
	}

	class ViewHolder {
		View layoutUser, layoutRef, layoutDing;
		TextView tvNick, tvDate, tvContent, tvDingCount;
	}
}
