/*
 * Read-only prize list. Each row shows a prize's title, description and formatted create time from
 * a list held by reference, recycling rows through a ViewHolder with no click handling.
 */
package com.obvevo.recreation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvevo.recreation.R;
import com.obvevo.recreation.entity.GamePrizeInfo;
import com.obvevo.recreation.util.StringUtil;

import java.util.List;

/**
 * 我的奖品列表的Adapter
 */
public class GetPrizeAdapter extends BaseAdapter {

	private List<GamePrizeInfo> list;
	private LayoutInflater mInflater;

	public GetPrizeAdapter(Context context, List<GamePrizeInfo> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list must be non-null. Its size is read on each call, so changes appear after
		// notifyDataSetChanged.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the row root's layout attributes are not applied. Each
			// view is looked up once and kept in the holder.
			convertView = mInflater.inflate(R.layout.gb_action_prize_item_layout, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.times = (TextView) convertView.findViewById(R.id.times);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GamePrizeInfo info = list.get(position);
		holder.title.setText(info.getTitle());
		holder.description.setText(info.getDescription());
		holder.times.setText(StringUtil.formatDate(info.getCreate_time()));
		return convertView;
	}

	class ViewHolder {
		TextView title, description, times;
	}
}
