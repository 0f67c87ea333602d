/*
 * Shows each PrizeListInfo as a row with its description as text and an image decoded from the raw
 * resource whose id getId returns. Every getView call decodes the bitmap anew. It sizes the
 * ImageView to a third of the screen width, with a height that follows the bitmap's aspect ratio,
 * and records the bitmap in the static sys_img_bitmap.
 */
package com.obvevo.recreation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvevo.recreation.R;
import com.obvevo.recreation.entity.PrizeListInfo;

import java.util.List;

public class PrizeListAdapter extends BaseAdapter {

	private Context context;
	private List<PrizeListInfo> list;
	/**
	 * Holds the bitmap of the most recently bound row and is shared by every instance of the
	 * adapter.
	 */
	public static Bitmap sys_img_bitmap;
	private int itemWidth;
	private int screen_width;
	private int screen_height;

	private LayoutInflater mInflater;
	
	public PrizeListAdapter(Context c, List<PrizeListInfo> list,
			int screen_width, int screen_height) {

		this.context = c;
		this.list = list;
		this.screen_width = screen_width;
		this.screen_height = screen_height;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.prize_list_item, null);
		}
		// A recycled row is bound again to this position.
		ImageView sys_image = (ImageView) convertView
				.findViewById(R.id.sys_image);

		TextView text = (TextView) convertView.findViewById(R.id.text);

		// The item's id is used as a raw resource id and passed to openRawResource below.
		int drawableId = list.get(position).getId();

		text.setText(list.get(position).getDescription());
		
		// For example, a screen width of 1080 gives 360.
		itemWidth =screen_width / 3;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inInputShareable = true;
		options.inPurgeable = true;
		
		Bitmap bitmap =BitmapFactory.decodeStream(context.getResources().openRawResource(drawableId), null, options);

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		ViewGroup.LayoutParams lp = sys_image.getLayoutParams();
		lp.width = itemWidth;
		// Integer arithmetic keeps the aspect ratio. A 200 by 300 bitmap at width 360 gets a
		// height of 360 * 300 / 200 = 540, with any remainder dropped.
		lp.height = (itemWidth * height) / width;

		sys_image.setLayoutParams(lp);
		sys_image.setImageBitmap(bitmap);// 展示图片
		sys_image.setScaleType(ImageView.ScaleType.FIT_XY);
		// The tag is the position plus one, so the first row is tagged 1.
		sys_image.setTag(position + 1);

		// Overwritten every time a row is bound.
		sys_img_bitmap = bitmap;

		return convertView;
	}
}
