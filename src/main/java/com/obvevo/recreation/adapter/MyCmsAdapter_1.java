/*
 * Binds a list of MyCmsStatusInfo posts to recycled row views. Each row shows a review-status
 * label, the text, a formatted creation time and a media image scaled to a shared content width.
 * getView inflates or reuses a row and its ViewHolder and computes CONTENT_WITH once from the
 * screen width. It then stores a CmsAdapterLoadFinishPerformer as the image view's tag before
 * handing the media URL to the CmsImageLoader singleton. The performer carries the holder,
 * position, media type and URLs, and its perform method hides the progress layout and, for GIF or
 * video, shows the play button. formatDate turns the stored timestamp into a short label relative
 * to today.
 */
package com.obvevo.recreation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvevo.recreation.R;
import com.obvevo.recreation.cminterface.ILoadImageFinishPerform;
import com.obvevo.recreation.entity.DeviceInfo;
import com.obvevo.recreation.entity.MyCmsStatusInfo;
import com.obvevo.recreation.imageloader.CmsImageLoader;
import com.obvevo.recreation.util.DeviceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 我的空间adapter
 * 
 */
public class MyCmsAdapter_1 extends ArrayAdapter<MyCmsStatusInfo> {


	public static final int CMS_CONTENT_TYPE_PNG = 1;

	public static final int CMS_CONTENT_TYPE_GIF = 2;

	public static final int CMS_CONTENT_TYPE_VIDEO = 3;

	/**
	 * Width in pixels for the content image. It stays 0 until the first row is inflated, then
	 * becomes the screen width minus twice the status label's left margin (e.g. 720 - 2 * 20 =
	 * 680) and is kept for every later row.
	 */
	private int CONTENT_WITH = 0;

	private List<MyCmsStatusInfo> listData = null;
	private LayoutInflater inflater = null;

	@Override
	public int getCount() {

		return listData.size();
	}

	private Activity mContext = null;

	private CmsImageLoader imageLoader = null;

	public class ViewHolder {
		TextView status_text = null;

		TextView tvDate = null; // 时间
		TextView tvTextContent = null; // 文本消息
		View layoutImageLoad = null; // 进度条布局
		ImageView ivPlay = null; // 播放视频按钮
		public ImageView ivPicContent = null; // 图片
		public View layoutContent = null; // 内容布局（包括文本和图片）

		public int position = 0;

		View ding_cai_layout;
	}

	/**
	 * Set as the tag of the content ImageView, so one performer travels with a recycled row and is
	 * updated rather than recreated.
	 */
	public class CmsAdapterLoadFinishPerformer implements
			ILoadImageFinishPerform {
		ViewHolder vh = null;
		public int position = 0;
		int mtype = 0;

		private String oldUrl, newUrl;

		public CmsAdapterLoadFinishPerformer(ViewHolder vh, int position,
				int mtype, String url, String url2) {
			this.position = position;
			this.vh = vh;
			this.mtype = mtype;
			// The second URL, which getView passes as the media thumbnail, starts as oldUrl, and
			// the media URL becomes newUrl.
			this.oldUrl = url2;
			this.newUrl = url;
		}

		/**
		 * Shows the play button only for GIF and video types and always hides the progress layout,
		 * acting on whichever holder was last set.
		 */
		@Override
		public void perform() {
			// 播放按钮状态
			if (mtype == CMS_CONTENT_TYPE_GIF
					|| mtype == CMS_CONTENT_TYPE_VIDEO) {
				vh.ivPlay.setVisibility(View.VISIBLE);
			}
			vh.layoutImageLoad.setVisibility(View.GONE);
		}

		@Override
		public int getInt() {
			return position;
		}

		public ViewHolder getVh() {
			return vh;
		}

		public void setVh(ViewHolder vh) {
			this.vh = vh;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public int getMtype() {
			return mtype;
		}

		public void setMtype(int mtype) {
			this.mtype = mtype;
		}

		public String getNewUrl() {
			return newUrl;
		}

		public void setNewUrl(String newUrl) {
			this.newUrl = newUrl;
		}

		public String getOldUrl() {
			return oldUrl;
		}

		public void setOldUrl(String oldUrl) {
			this.oldUrl = oldUrl;
		}

		@Override
		public Object getObject() {
			return null;
		}

		@Override
		public boolean getBoolean() {
			return false;
		}

	}

	public MyCmsAdapter_1(Activity context, int textViewResourceId,
			List<MyCmsStatusInfo> objects) {
		super(context, textViewResourceId, objects);
		this.mContext = context;
		inflater = mContext.getLayoutInflater();
		listData = objects;
		this.imageLoader = CmsImageLoader.getInstance(mContext);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_cms_item_layout, null);
			vh = new ViewHolder();
			initView(vh, convertView);
			convertView.setTag(vh);

			// Computed only once, from the margins of the status label in the first inflated row.
			if (CONTENT_WITH == 0) {
				DeviceInfo info = DeviceUtils.getDeviceInfo(mContext);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.status_text
						.getLayoutParams();
				CONTENT_WITH = info.screen_width - params.leftMargin * 2;
			}
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		MyCmsStatusInfo info = listData.get(position);

		int status = info.getStatus();

		// Status 1 shows the ding_cai layout, while 0 and 2 hide it. Any other value leaves the
		// label and visibility from the item this recycled view last showed.
		if (status == 1) {
			vh.status_text.setText("已审核");
			vh.ding_cai_layout.setVisibility(View.VISIBLE);
		} else if (status == 0) {
			vh.status_text.setText("未审核");
			vh.ding_cai_layout.setVisibility(View.GONE);
		} else if (status == 2) {
			vh.status_text.setText("审核未通过");
			vh.ding_cai_layout.setVisibility(View.GONE);
		}

		vh.position = position;

		// 内容图片宽度
		vh.ivPicContent.getLayoutParams().width = CONTENT_WITH;
		// 内容图片高度
		int wishHeight = (int) ((CONTENT_WITH / (info.getMedia_width() * 1.0)) * info
				.getMedia_heigh());

		// The height keeps the media aspect ratio. With CONTENT_WITH 680 and media 640 by 480, 680
		// / 640.0 * 480 gives 510.
		vh.ivPicContent.getLayoutParams().height = wishHeight;

		if (listData.size() != 0) {
			vh.ivPlay.setTag(position);
			// 内容文字
			vh.tvTextContent.setText(info.getContent_text());
			// 日期
			vh.tvDate.setText(formatDate(info.getCreate_time()));
		} else {

			vh.ivPlay.setTag(0);
			vh.tvTextContent.setText("");
			vh.tvDate.setText("");

		}

		// 内容图片
		CmsAdapterLoadFinishPerformer performer = null;

		// On a fresh row the performer starts with the thumbnail as its old URL. On a recycled row
		// the previous new URL becomes the old one and this item's media URL becomes the new one.
		if (vh.ivPicContent.getTag() == null) {
			performer = new CmsAdapterLoadFinishPerformer(vh, position,
					info.getMtype(), info.getMedia_url(), info.getMedia_thumb());

		} else {

			performer = (CmsAdapterLoadFinishPerformer) vh.ivPicContent.getTag();
			performer.setVh(vh);
			performer.setPosition(position);
			performer.setMtype(info.getMtype());
			performer.setOldUrl(performer.getNewUrl());
			performer.setNewUrl(info.getMedia_url());

		}

		// 播放按钮
		vh.ivPlay.setVisibility(View.GONE);
		// 进度条
		vh.layoutImageLoad.setVisibility(View.VISIBLE);

		// The play button was just hidden and the progress layout shown, and they stay that way
		// until perform runs for this performer.
		vh.ivPicContent.setTag(performer);

		imageLoader.setContentWidth(CONTENT_WITH);

		vh.layoutContent.setVisibility(View.VISIBLE);

		// The placeholder drawable stays visible until the loader replaces it with the media.
		vh.ivPicContent.setImageResource(R.drawable.jm_cms_item_defult_light);

		// Only URLs longer than 10 characters are loaded. Null, empty or shorter ones make the
		// content layout invisible while it keeps its space.
		if (info.getMedia_url() != null && !info.getMedia_url().equals("")
				&& info.getMedia_url().length() > 10) {

			imageLoader.loadImage(info.getMedia_url(), vh.ivPicContent,
					R.drawable.jm_cms_item_defult_light);
			System.out.println("下载图片aaaa");
		} else {
			vh.layoutContent.setVisibility(View.INVISIBLE);
			System.out.println("没有下载图片");
		}

		return convertView;
	}

	private void initView(ViewHolder vh, View convertView) {
		vh.status_text = (TextView) convertView.findViewById(R.id.status_text);
		vh.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
		vh.tvTextContent = (TextView) convertView
				.findViewById(R.id.tvTextContent);

		vh.ivPicContent = (ImageView) convertView
				.findViewById(R.id.ivPicContent);

		vh.ivPlay = (ImageView) convertView.findViewById(R.id.ivPlay);

		vh.layoutImageLoad = convertView
				.findViewById(R.id.layoutImageLoad);

		vh.layoutContent = convertView.findViewById(R.id.layoutContent);

		vh.ding_cai_layout = convertView
				.findViewById(R.id.ding_cai_layout);
	}

	/**
	 * 格式化日期
	 */
	private String formatDate(String sDate) {
		// Returns "" for null, empty or unparsable input; a parse error is only printed.
		String result = "";
		Calendar calendar = Calendar.getInstance();
		Date date = null;

		int year = calendar.get(Calendar.YEAR);
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH);
		if (sDate != null && !sDate.equals("")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				date = sdf.parse(sDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (date != null) {
				int sday = date.getDate();
				int sMonth = date.getMonth();
				// Date.getYear() counts from 1900
				int sYear = date.getYear() + 1900;
				// Times from today print as "今天" with unpadded minutes, so 9:05 shows as 9:5.
				// Other days give the month (getMonth is zero-based, hence the +1), the day and
				// zero-padded minutes, so 9:05 stays 9:05.
				if (day == sday && month == sMonth && year == sYear) {
					result = "今天  " + date.getHours() + ":"
							+ date.getMinutes();
				} else {
					String s = date.getMinutes() >= 10 ? date.getMinutes() + ""
							: "0" + date.getMinutes();
					// Date.getMonth() is zero-based
					result = (date.getMonth() + 1) + "月" + date.getDate() + "日  "
							+ date.getHours() + ":" + s;
				}
			}
		}
		return result;
	}
}
