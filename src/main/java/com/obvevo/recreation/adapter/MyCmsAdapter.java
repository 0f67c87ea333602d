/*
 * Fills a list with the current user's own posts, one row each. A row shows the post's review
 * status, tag, text, date and counters, plus a media image scaled to screen width, and reads like,
 * dislike and collect state from local databases. The constructors keep the backing list, fetch
 * the shared image loaders and set up the DAOs, then build a URL list that mirrors the rows;
 * notifyDataSetChanged rebuilds it. getView reuses rows and tags every tappable view for one
 * shared click listener. It also starts an image load whose completion callback, kept on the image
 * view's tag, hides the loading overlay.
 */
package com.obvevo.recreation.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvevo.recreation.MyCmsBaseActivity;
import com.obvevo.recreation.R;
import com.obvevo.recreation.UserInfoActivity;
import com.obvevo.recreation.cminterface.ILoadImageFinishPerform;
import com.obvevo.recreation.db.CmsActionDao;
import com.obvevo.recreation.db.CmsGbCountDao;
import com.obvevo.recreation.db.MyCmsDao;
import com.obvevo.recreation.entity.CMUserInfo;
import com.obvevo.recreation.entity.DeviceInfo;
import com.obvevo.recreation.entity.MyCmsStatusInfo;
import com.obvevo.recreation.imageloader.CmsImageLoader;
import com.obvevo.recreation.imageloader.ListImageDownloader;
import com.obvevo.recreation.manager.CMLoginInfoManager;
import com.obvevo.recreation.util.DeviceUtils;
import com.obvevo.recreation.util.FileDownloadTaskManager;
import com.obvevo.recreation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * cms适配器
 */
public class MyCmsAdapter extends ArrayAdapter<MyCmsStatusInfo> {
	/**
	 * Compared against getMtype() in perform(); only the GIF and VIDEO values decide whether the
	 * play icon appears.
	 */
	public static final int CMS_CONTENT_TYPE_PNG = 1;//图片
	public static final int CMS_CONTENT_TYPE_GIF = 2;//动图
	public static final int CMS_CONTENT_TYPE_VIDEO = 3;//视频
	
	// 内容图片宽度
	private int CONTENT_WITH = 0;
	// 列表图片采用的加载器
	private ListImageDownloader photoImageLoader = null;
	// 数据
	private List<MyCmsStatusInfo> listData = null;
	// 布局加载器
	private LayoutInflater inflater = null;
	// 上下文
	private Activity mContext = null;
	// 列表项点击监听
	private View.OnClickListener listener = null;
	// 图片加载器
	private CmsImageLoader imageLoader = null;
	// 点踩（1:赞 2:踩）
	HashMap<Integer, Integer> actionMap = null;
	// 收藏
	HashMap<Integer, Integer> collectMap = null;
	// 赞踩数数据库
	CmsGbCountDao gbCountDao = null;
	// 赞踩数
	HashMap<Integer, Integer[]> gbCountMap = new HashMap<Integer, Integer[]>();
	// 上次转换时的数据条数
	private int oldCount = 0;
	// 图片url列表
	private ArrayList<String> urlList = new ArrayList<String>();
	// 收藏数据库
	protected MyCmsDao daoCache = null;
	/**
	 * Queried per row by post id and user id; a result of -1 means no recorded action, 1 a like
	 * and 2 a dislike.
	 */
	protected CmsActionDao daoAction = null;
	private int target_id;
	
	private FileDownloadTaskManager downloaderManager ;
	
	/**
	 * listData is the same list handed to super, so changes the caller makes to it show through
	 * both getCount() and ArrayAdapter; convertPostsImageUrlList() needs listData already set.
	 */
	public MyCmsAdapter(Activity context, 
			int textViewResourceId,
			List<MyCmsStatusInfo> objects,
			View.OnClickListener listener) {
			super(context, textViewResourceId, objects);
			this.mContext = context;
			this.inflater = mContext.getLayoutInflater();
			this.listData = objects;
			this.listener = listener;
			downloaderManager = FileDownloadTaskManager.getInstance();
			
			imageLoader = CmsImageLoader.getInstance(mContext);
			this.photoImageLoader = ListImageDownloader.getInstance(context);
			// 转换图集中图片URL
			convertPostsImageUrlList();

			this.gbCountDao = new CmsGbCountDao(context);
			
			this.daoCache = new MyCmsDao(context);
			this.daoAction = new CmsActionDao(context);
	}
	
	/**
	 * Only whether actionMap and collectMap are null matters to getView: a null map skips that
	 * state lookup and leaves the buttons enabled with normal icons.
	 */
	public MyCmsAdapter(Activity context, int textViewResourceId,
						List<MyCmsStatusInfo> objects, 
						View.OnClickListener listener, 
						HashMap<Integer, Integer> actionMap,
						HashMap<Integer, Integer> collectMap,
						int target_id) {
		this(context, textViewResourceId, objects, listener);
		this.actionMap = actionMap;
		this.collectMap = collectMap;
		this.target_id = target_id;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The super call runs first, and urlList is then brought in line with the new rows.
		// Any performer that reads getObject() sees the list as it stands at that moment.
		super.notifyDataSetChanged();

		// 重新转换图片URL
		convertPostsImageUrlList();
	}

	// 转换图片URL列表
	private void convertPostsImageUrlList() {
		// The URL list is rebuilt on every call, so a same-length swap or an emptied list shows too.
		urlList.clear();
		// objects must not be null, or this loop throws during construction.
		for (MyCmsStatusInfo info : listData) {
			urlList.add(info.getMedia_url());
		}

		// Records the row count at the last rebuild.
		oldCount = listData.size();
	}

	/**
	 * 取点踩map
	 * 
	 * @return
	 */
	public HashMap<Integer, Integer> getActionMap() {
		return actionMap;
	}

	/**
	 * 设置点踩
	 * 
	 * @param actionMap
	 */
	public void setActionMap(HashMap<Integer, Integer> actionMap) {
		this.actionMap = actionMap;
	}

	/**
	 * 获取收藏map
	 * 
	 * @return
	 */
	public HashMap<Integer, Integer> getCollectMap() {
		return collectMap;
	}

	/**
	 * 收藏设置
	 * 
	 * @param collectMap
	 */
	public void setCollectMap(HashMap<Integer, Integer> collectMap) {
		this.collectMap = collectMap;
	}

	/**
	 * 取赞踩数
	 * 
	 * @return
	 */
	public HashMap<Integer, Integer[]> getGbCountMap() {
		// Index 0 of each array is the like count and index 1 the dislike count; getView changes
		// these arrays in place, so a caller holding this map sees the updates.
		return gbCountMap;
	}

	/**
	 * 设置赞踩数
	 * 
	 * @param gbCountMap
	 */
	public void setGbCountMap(HashMap<Integer, Integer[]> gbCountMap) {
		this.gbCountMap = gbCountMap;
	}

	/**
	 * 获取数据长度
	 */
	@Override
	public int getCount() {
		// Reads listData directly; it is the same list ArrayAdapter holds, so both agree.
		return listData.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {// 如果不可复用就新建，否则使用旧对象（旧对象已经绑定过事件了）
			convertView = inflater.inflate(R.layout.my_cms_item_layout, null);
			vh = new ViewHolder();
			// 绑定view
			initView(vh, convertView);
			// 绑定事件
			bindEvent(vh);
			convertView.setTag(vh);

			// The width is computed once, on the first inflation, and shared by every later row:
			// screen width minus twice the status text's left margin, e.g. 1080 − 2×30 = 1020.
			if(CONTENT_WITH == 0){
				DeviceInfo dInfo = DeviceUtils.getDeviceInfo(mContext);
	    		RelativeLayout.LayoutParams rtLp  = (RelativeLayout.LayoutParams) vh.status_text.getLayoutParams();
	    		CONTENT_WITH = dInfo.screen_width - rtLp.leftMargin * 2;
			}
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		MyCmsStatusInfo info = listData.get(position); 
		// The login user is read on every bind, so a login or logout takes effect on the next
		// redraw; uid stays -1 when nobody is logged in and is used as a key for the DAO lookups
		// below.
		vh.userInfo = CMLoginInfoManager.getIntance().getCMUserInfo();
		
		// Clears the +1/-1 labels a recycled row may still show.
		vh.tvSub1.setText("");
		vh.tvAdd1.setText("");
		
		vh.uid = -1;
		if(vh.userInfo != null){
			vh.uid = vh.userInfo.getUid();
		}
		/* 设置赞踩数 */
		if (gbCountMap.size() != 0) {
			// The larger of the post's count and the cached count wins. With cached likes 5 and
			// post likes 3, the row shows 5. With post likes 7, the database and array become 7.
			// Posts without an entry keep their own counts.
			Integer[] gbCountArray = gbCountMap.get(info.getCms_id());
			if (gbCountArray != null) {
				if (info.getGood_count() <= gbCountArray[0]) {
					info.setGood_count(gbCountArray[0]);
				} else {
					gbCountDao.updateGoodCount(info.getCms_id(),
							info.getGood_count()); // 更新赞
					gbCountArray[0] = info.getGood_count();
				}

				if (info.getBad_count() <= gbCountArray[1]) {
					info.setBad_count(gbCountArray[1]);
				} else {
					gbCountDao.updateBadCount(info.getCms_id(),
							info.getBad_count()); // 更新踩
					gbCountArray[1] = info.getBad_count();
				}

				// Stores back the same array object, already updated in place above.
				gbCountMap.put(info.getCms_id(), gbCountArray);
			}
		}
		
		// 根据审核状态设置状态文字
		if(info.getStatus() == 1){
			// Only approved posts (status 1) show the like/dislike row; statuses 0 and 2 hide it.
			vh.status_text.setText("已审核");
			vh.ding_cai_layout.setVisibility(View.VISIBLE);
			vh.status_state.setVisibility(View.GONE);
		}else if(info.getStatus() == 0){
			vh.status_text.setText("未审核");
			vh.ding_cai_layout.setVisibility(View.GONE);
		}else if(info.getStatus() == 2){
			vh.status_text.setText("审核未通过");
			vh.ding_cai_layout.setVisibility(View.GONE);
		}
		

		vh.position = position;

		// 按宽高比设置图片大小
		vh.ivPicContent.getLayoutParams().width = CONTENT_WITH;
		// Height keeps the media's aspect ratio at the fixed width: width 1020 with 500×250 media
		// gives 1020/500.0×250 = 510.
		int wishHeight = (int)(( CONTENT_WITH / (1.0*info.getMedia_width()))*info.getMedia_heigh());
		vh.ivPicContent.getLayoutParams().height = wishHeight;
		vh.ivPicContent.requestLayout();

		// Positions are re-tagged on every bind because recycled views keep the previous row's
		// tags, and the shared listener uses them to find the item.
		vh.caiLayout.setTag(position);
		vh.dingLayout.setTag(position);
		vh.ivPlay.setTag(position);
		vh.tvCollect.setTag(position);
		vh.tvComments.setTag(position);
		vh.tvTransmit.setTag(position);
		vh.btnDownload.setTag(position);
		
		// A null or empty tag falls back to the default label.
		if (info.getTag() == null || (info.getTag()!=null && info.getTag().equals(""))) {
			vh.tvTag.setText("资讯");
		}else{
			vh.tvTag.setText(info.getTag());
		}
		
		vh.tvTextContent.setText(info.getContent_text());
		vh.tvDate.setText(StringUtil.formatDate(info.getCreate_time()));
		
		vh.tvCaiCount.setText(info.getBad_count() + "");
		vh.tvDingCount.setText(info.getGood_count() + "");
		vh.tvCollect.setText(info.getCollect_count() + "");
		vh.tvComments.setText(info.getComment_count() + "");
		vh.tvTransmit.setText(info.getTransmit_count() + "");

		// 加载完成远程图片和视频后的回调，用于隐藏加载框
		CmsAdapterLoadFinishPerformer lPerformer = null;
		// One performer lives on each recycled image view's tag; it is repointed to the current
		// holder, position and post, so a load that finishes late acts on the row now shown.
		if (vh.ivPicContent.getTag() == null) {
			lPerformer = new CmsAdapterLoadFinishPerformer(vh, position, info);
		} else {
			lPerformer = (CmsAdapterLoadFinishPerformer) vh.ivPicContent
					.getTag();
			lPerformer.setVh(vh);
			lPerformer.setPosition(position);
			lPerformer.setInfo(info);
		}
		// ----------- ↓赞踩状态相关↓-----------------
		vh.caiLayout.setEnabled(true);// 设置踩按钮是否禁用
		vh.dingLayout.setEnabled(true);// 设置赞按钮是否禁用
		vh.layoutCaiBg.setBackgroundResource(R.drawable.jm_cms_item_cai_normal);
		vh.layoutDingBg
				.setBackgroundResource(R.drawable.jm_cms_item_ding_normal);

		if (actionMap != null) {
			// Any recorded action disables both buttons, so a user votes on a post once; the
			// stored value picks which background is highlighted.
			int action = daoAction.getActionById(info.getCms_id(), vh.uid);
			if (-1 != action) {// 已操作过，禁用赞踩按钮
				vh.caiLayout.setEnabled(false);
				vh.dingLayout.setEnabled(false);
				if (action == 2) {// 踩对象
					vh.layoutCaiBg
							.setBackgroundResource(R.drawable.jm_cms_item_cai_select);
				} else if (action == 1) {// 赞对象
					vh.layoutDingBg
							.setBackgroundResource(R.drawable.jm_cms_item_ding_select);
				}
			}
		}

		/* 收藏 */
		vh.tvCollect.setEnabled(true);// 设置收藏按钮是否禁用
		// setCompoundDrawables draws nothing for a drawable without bounds, hence setBounds before
		// each call.
		Drawable normalDrawable = mContext.getResources().getDrawable(
				R.drawable.jm_cms_item_collect_normal);
		// 设置图片位置以及大小
		normalDrawable.setBounds(0, 0, normalDrawable.getMinimumWidth(),
				normalDrawable.getMinimumHeight());
		vh.tvCollect.setCompoundDrawables(null, null, null, normalDrawable);

		if (collectMap != null) {
			// A record for this post id and user id marks the post as collected.
			if (daoCache.getCmsById(info.getCms_id(),vh.uid) != null) {// 已收藏
				Drawable selectDrawable = mContext.getResources().getDrawable(
						R.drawable.jm_cms_item_collect_select);
				// 设置图片位置以及大小
				selectDrawable.setBounds(0, 0,
						selectDrawable.getMinimumWidth(),
						selectDrawable.getMinimumHeight());
				vh.tvCollect.setCompoundDrawables(null, null, null,
						selectDrawable);
			} else {
				// 取消收藏后的收藏数
				Integer removedCollectCount = MyCmsBaseActivity.userRemoveCmsMap.get(info.getCms_id());

				// For a post the user has uncollected, the count kept in
				// MyCmsBaseActivity.userRemoveCmsMap replaces both the shown and stored collect
				// count.
				if (removedCollectCount != null) {
					vh.tvCollect.setText(removedCollectCount + "");
					info.setCollect_count(removedCollectCount);
				}
			}
		}

		// ------------ ↓动态隐藏图片和视频信息↓-------------------
		vh.ivPlay.setVisibility(View.GONE);
		// The loading overlay shows and the play icon hides until the performer runs after the
		// image loads.
		vh.layoutImageLoad.setVisibility(View.VISIBLE);
		// -------------设置需要执行的回调↑-------------------
		vh.ivPicContent.setTag(lPerformer);

		// --------------加载图片-----------------
		imageLoader.setContentWidth(CONTENT_WITH);
		// The content area is shown by default, and hidden below when there is nothing to load.
		vh.layoutContent.setVisibility(View.VISIBLE);
		vh.imagUrl = info.getMedia_url();
		// Only URLs longer than 10 characters are loaded; otherwise the whole content area is
		// hidden and no load starts for this row.
		if(info.getMedia_url() != null && !info.getMedia_url().equals("") && info.getMedia_url().length()>10){
			imageLoader.loadImage(info.getMedia_url(),vh.ivPicContent, R.drawable.jm_cms_item_defult_img);
		}else {
			vh.layoutContent.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Runs once per inflated row; the holder keeps the found views so rebinding skips
	 * findViewById.
	 */
	private void initView(ViewHolder vh, View convertView) {
		vh.tvTag = (TextView) convertView.findViewById(R.id.tvTag);
		vh.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
		vh.tvTextContent = (TextView) convertView
				.findViewById(R.id.tvTextContent);
		vh.ivPicContent = (ImageView) convertView
				.findViewById(R.id.ivPicContent);
		vh.ivPlay = (ImageView) convertView.findViewById(R.id.ivPlay);
		vh.tvTransmit = (TextView) convertView.findViewById(R.id.tvTransmit);
		vh.tvCollect = (TextView) convertView.findViewById(R.id.tvCollect);
		vh.tvComments = (TextView) convertView.findViewById(R.id.tvComments);

		vh.caiLayout = convertView.findViewById(R.id.caiLayout);
		vh.layoutCaiBg = convertView.findViewById(R.id.layoutCaiBg);
		vh.tvCaiCount = (TextView) convertView.findViewById(R.id.tvCaiCount);

		vh.dingLayout = convertView.findViewById(R.id.dingLayout);
		vh.layoutDingBg = convertView.findViewById(R.id.layoutDingBg);
		vh.tvDingCount = (TextView) convertView.findViewById(R.id.tvDingCount);

		vh.layoutContent = convertView.findViewById(R.id.layoutContent);
		vh.layoutAction = convertView.findViewById(R.id.layoutAction);
		vh.btnDownload = (Button) convertView.findViewById(R.id.btnDownload);
		vh.layoutImageLoad = convertView.findViewById(R.id.layoutImageLoad);

		vh.tvAdd1 = (TextView) convertView.findViewById(R.id.tvAdd1);
		vh.tvSub1 = (TextView) convertView.findViewById(R.id.tvSub1);
		
		//审核界面
		vh.ding_cai_layout = convertView.findViewById(R.id.ding_cai_layout);
		vh.status_text = (TextView)convertView.findViewById(R.id.status_text);
		vh.status_state = convertView.findViewById(R.id.status_state);
	}

	/**
	 * Listeners are set only on inflation and stay with the recycled row; the single listener
	 * tells rows apart by the tags set in getView.
	 */
	private void bindEvent(ViewHolder vh) {
		// 绑定方法到播放按钮
        vh.ivPlay.setOnClickListener(listener);
        // 绑定方法到转发按钮
        vh.tvTransmit.setOnClickListener(listener);
        // 绑定方法到收藏按钮
        vh.tvCollect.setOnClickListener(listener);
        // 绑定方法到评论按钮
        vh.tvComments.setOnClickListener(listener);
        
        // 绑定方法到踩
        vh.caiLayout.setOnClickListener(listener);
        // 绑定方法到赞
        vh.dingLayout.setOnClickListener(listener);
        
        // This view's tag holds the load performer rather than a position, so the listener reaches
        // the row through it.
        vh.ivPicContent.setOnClickListener(listener);

        vh.btnDownload.setOnClickListener(listener);
    }

	/**
	 * Holds view references plus per-bind state: position, image URL, the user read at bind time
	 * and their uid.
	 */
	public class ViewHolder {
		
		TextView status_text = null;
		View status_state = null;
		
		TextView tvTag = null;
		TextView tvDate = null;
		TextView tvTextContent = null;
		
		public TextView tvAdd1 = null;
		public TextView tvSub1 = null;
		// ---------------视频字段----------------
		ImageView ivPlay = null;
		public ImageView ivPicContent = null;
		public TextView tvTransmit = null;
		public TextView tvComments = null;
		
		public TextView tvCollect = null;
		// ---------------踩--------------
		public View caiLayout = null;
		public View layoutCaiBg;

		public TextView tvCaiCount = null;

		// ---------------赞--------------
		public View dingLayout = null;

		public TextView tvDingCount = null;
		public View layoutDingBg = null;

		public View layoutContent = null;
		public int position = 0;
		View layoutAction = null;
		View layoutImageLoad;

		String imagUrl 	= "";
		// 图片下载
		public Button btnDownload = null;

		CMUserInfo userInfo;
		int uid;
		View  ding_cai_layout;
	}

	/**
	 * 
	 * List图片加载完成触发动作
	 */
	public class CmsAdapterLoadFinishPerformer implements
			ILoadImageFinishPerform {
		ViewHolder vh = null;
		public int position = 0;
		MyCmsStatusInfo info = null;

		public CmsAdapterLoadFinishPerformer(ViewHolder vh, int position,
				MyCmsStatusInfo info) {
			this.position = position;
			this.vh = vh;
			this.info = info;
		}

		/**
		 * The play icon appears only for type 1 posts whose media is a GIF or video; the overlay
		 * is hidden whatever the media type.
		 */
		@Override
		public void perform() {
			// 图片加载完成后，动图和视频显示播放按钮
			if (info.getType() == 1
					&& ((info.getMtype() == CMS_CONTENT_TYPE_GIF ) || (info.getMtype() == CMS_CONTENT_TYPE_VIDEO))) {
				vh.ivPlay.setVisibility(View.VISIBLE);
			}
			vh.layoutImageLoad.setVisibility(View.GONE);
		}
		/**
		 * Reports the row position this performer was last pointed at.
		 */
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


		public MyCmsStatusInfo getInfo() {
			return info;
		}


		public void setInfo(MyCmsStatusInfo info) {
			this.info = info;
		}


		/**
		 * Returns the adapter's own URL list, not a copy, so it reflects the latest rebuild.
		 */
		@Override
		public Object getObject() {
			return MyCmsAdapter.this.urlList;
		}

		/**
		 * Reports the UserInfoActivity.isScroll static flag as it stands at call time.
		 */
		@Override
		public boolean getBoolean() {
			return UserInfoActivity.isScroll;
		}
	}
}
