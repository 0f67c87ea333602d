/*
 * Gift grid: each cell shows a GameGiftInfo title and an icon fetched through ImageDownloader.
 * setList swaps the backing list without refreshing, so callers call notifyDataSetChanged after
 * it. Icons are cleared on bind and filled in by the download callback.
 */
package com.obvevo.recreation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvevo.recreation.R;
import com.obvevo.recreation.entity.GameGiftInfo;
import com.obvevo.recreation.util.DownlaodImageListener;
import com.obvevo.recreation.util.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动页礼品格子的Adapter（图标和名称）。imageLoader 为静态，页面销毁时用它回收图标。
 */
public class GridAdapter extends BaseAdapter {

	/**
	 * Static, and replaced on every constructor call with ImageDownloader.getInstance, so all
	 * instances share the latest one.
	 */
	public static ImageDownloader imageLoader;

	/**
	 * Starts empty, so getCount is 0 before setList is called.
	 */
	private List<GameGiftInfo> list = new ArrayList<GameGiftInfo>();
	private LayoutInflater mInflater;

	public GridAdapter(Context context) {
		imageLoader = ImageDownloader.getInstance(context);
		mInflater = LayoutInflater.from(context);
	}

	public void setList(List<GameGiftInfo> list) {
		// Held by reference; a null list here would fail in getCount.
		this.list = list;
	}

	@Override
	public int getCount() {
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
			convertView = mInflater.inflate(R.layout.gb_action_gift_more_layout, null);
			holder = new ViewHolder();
			holder.ivGiftIcon = (ImageView) convertView.findViewById(R.id.ivGiftIcon);
			holder.tvGiftTitle = (TextView) convertView.findViewById(R.id.tvGiftTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GameGiftInfo info = list.get(position);
		holder.tvGiftTitle.setText(info.getGift_title());
		// Clears a recycled cell's previous icon so it is not shown while the new one loads.
		holder.ivGiftIcon.setImageBitmap(null);
		loadImage(holder.ivGiftIcon, info.getGift_icon());
		return convertView;
	}

	private void loadImage(final ImageView view, String picPath) {
		imageLoader.download(picPath, view, false, 0, new DownlaodImageListener(0) {
			@Override
			public void beforeDownload() { }

			@Override
			public void afterDownload(Bitmap bitmap, int formType) {
				// A null or already recycled bitmap is skipped, leaving the cell blank.
				if (bitmap != null && !bitmap.isRecycled()) {
					view.setImageBitmap(bitmap);
				}
			}
		});
	}

	class ViewHolder {
		ImageView ivGiftIcon;
		TextView tvGiftTitle;
	}
}
