/*
 * Shows each GameGiftInfo as a row with its title, its price as text and an icon fetched through
 * the ImageDownloader singleton. getView inflates or reuses a row with its ViewHolder, then calls
 * loadImage. The listener passed to the downloader puts the fetched bitmap into that row's
 * ImageView. Item ids are simply the list positions.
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

import java.util.List;

public class MyExchangeAdapter extends BaseAdapter {

	private Context context;
	private List<GameGiftInfo> list;
	private ImageDownloader imageLoader;
	private LayoutInflater mInflater;

	class ViewHolder {
		TextView tvGiftTitle;
		TextView tvPrice;
		ImageView ivGiftIcon;
	}

	public MyExchangeAdapter(Context c, List<GameGiftInfo> list) {
		this.context = c;
		this.list = list;
		imageLoader = ImageDownloader.getInstance(context);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The id is just the position, so it does not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The views are looked up when a row view is inflated; the title, price and icon
		// are bound on every call, so a recycled row shows the gift at its position.
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gb_action_gift_item_layout, null);
			holder = new ViewHolder();
			holder.tvGiftTitle = (TextView) convertView
					.findViewById(R.id.tvGiftTitle);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.ivGiftIcon = (ImageView) convertView
					.findViewById(R.id.ivGiftIcon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final GameGiftInfo gameGiftInfo = list.get(position);
		holder.tvGiftTitle.setText(gameGiftInfo.getGift_title());
		// Concatenating with "" turns the price into a String before it reaches setText.
		holder.tvPrice.setText(gameGiftInfo.getGift_price() + "");
		loadImage(holder.ivGiftIcon, gameGiftInfo.getGift_icon(), 0);

		return convertView;
	}

	/**
	 * Passes the path, the target view, false, 0 and a listener built with deafultPicType to the
	 * downloader. afterDownload sets the bitmap and stretches it with FIT_XY only when it is
	 * non-null and not recycled. Otherwise the view keeps whatever it already showed.
	 */
	public void loadImage(final ImageView view, String picPath,
			int deafultPicType) {
		imageLoader.download(picPath, // 图片的路径
				view, false, 0, new DownlaodImageListener(deafultPicType) {// 实例化下载成功监听器
					@Override
					public void beforeDownload() { }

					@Override
					public void afterDownload(Bitmap bitmap, int formType) {
						if (bitmap != null && !bitmap.isRecycled()) {
							view.setImageBitmap(bitmap);
							view.setScaleType(ImageView.ScaleType.FIT_XY);
						}
					}
				});
	}

}
