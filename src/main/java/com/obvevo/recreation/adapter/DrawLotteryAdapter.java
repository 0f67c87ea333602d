/*
 * Shows lottery entries (title, description and cost in score) from a list held by reference. Each
 * row's draw button shares one click listener set at inflation and carries its current position as
 * an Integer tag, so the listener can look the entry up with getItem.
 */
package com.obvevo.recreation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obvevo.recreation.R;
import com.obvevo.recreation.entity.DrawLotteryInfo;

import java.util.List;

/**
 * 抽奖特权列表的Adapter，抽奖按钮以行位置为 tag，点击交给传入的监听器。
 */
public class DrawLotteryAdapter extends BaseAdapter {

	private List<DrawLotteryInfo> list;
	private View.OnClickListener mClickListener;
	private LayoutInflater mInflater;

	public DrawLotteryAdapter(Context context, List<DrawLotteryInfo> list, View.OnClickListener l) {
		this.list = list;
		this.mClickListener = l;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list must be non-null. Its size is read on each call, so additions show once the
		// adapter is notified.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so when the list changes they follow the row, not the entry.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gb_action_draw_item_layout, null);
			holder = new ViewHolder();
			holder.tvDrawTitle = (TextView) convertView.findViewById(R.id.tvDrawTitle);
			holder.tvDrawDescrption = (TextView) convertView.findViewById(R.id.tvDrawDescrption);
			holder.tvScore = (TextView) convertView.findViewById(R.id.tvScore);
			holder.btnDraw = (Button) convertView.findViewById(R.id.btnDraw);
			holder.btnDraw.setOnClickListener(mClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DrawLotteryInfo info = list.get(position);
		holder.tvDrawTitle.setText(info.getDraw_title());
		holder.tvDrawDescrption.setText(info.getDraw_description());
		holder.tvScore.setText(info.getCast_score() + "");
		// Reset on every bind, since a recycled row keeps the tag of the row it showed before.
		holder.btnDraw.setTag(position);
		return convertView;
	}

	class ViewHolder {
		TextView tvDrawTitle, tvDrawDescrption, tvScore;
		Button btnDraw;
	}
}
