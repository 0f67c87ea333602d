/*
 * Binds a list of CmsInfo items to recycled row views for a content feed. Each row shows the
 * author, text, date, counts, an avatar and a media image scaled to one shared content width.
 * getView reconciles the good and bad counts with gbCountMap and gbCountDao. It restores like and
 * collect state from actionMap and collectMap, and for type 2 items it mirrors a download task's
 * progress on the button. All clickable views share one listener and carry the row position as
 * their tag. A per-row CmsAdapterLoadFinishPerformer, stored as the image view's tag, goes to
 * CmsImageLoader and exposes urlList, which notifyDataSetChanged rebuilds.
 */
package com.obvevo.recreation.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvevo.recreation.CMSActivity;
import com.obvevo.recreation.CMSBaseActivity;
import com.obvevo.recreation.R;
import com.obvevo.recreation.cminterface.ILoadImageFinishPerform;
import com.obvevo.recreation.db.CmsGbCountDao;
import com.obvevo.recreation.entity.CmsInfo;
import com.obvevo.recreation.entity.DeviceInfo;
import com.obvevo.recreation.imageloader.CmsImageLoader;
import com.obvevo.recreation.imageloader.ListImageDownloader;
import com.obvevo.recreation.threads.DownloadTask;
import com.obvevo.recreation.util.DeviceUtils;
import com.obvevo.recreation.util.FileDownloadTaskManager;
import com.obvevo.recreation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 精彩界面专用ListView 适配器
 * */
public class CmsAdapter extends ArrayAdapter<CmsInfo> {
	/**CMS 图片类型 图片 gif vedio*/
	public static final int CMS_CONTENT_TYPE_PNG = 1,CMS_CONTENT_TYPE_GIF= 2,CMS_CONTENT_TYPE_VIDEO = 3;
	
	/**
	 * Computed once, from the first inflated row, as the screen width minus four times the relay
	 * view's left margin; zero means not yet measured. For example, a 720 px screen with a 10 px
	 * margin gives 680.
	 */
	private int CONTENT_WITH=0;//CMS 图片宽度
	
	private ListImageDownloader photoImageLoader = null;//用户头像加载

	private List<CmsInfo> listData = null;
	private LayoutInflater inflater = null;
	private Activity mContext = null;
	private View.OnClickListener listener = null;
	private CmsImageLoader imageLoader = null;
	/**
	 * Maps cms_id to the action already taken: 1 highlights the ding background and 2 the cai
	 * background. Any entry disables both buttons; null means no row shows an action.
	 */
	HashMap<Integer,Integer> actionMap = null;
	/**
	 * Maps cms_id to an entry for collected items; only presence is checked here. Null skips all
	 * collect-state logic, including the removed-collection count lookup.
	 */
	HashMap<Integer,Integer> collectMap = null;
	/**
	 * Maps cms_id to a two-element array {good, bad}. It is empty by default, so no reconciliation
	 * happens until setGbCountMap fills it.
	 */
	HashMap<Integer,Integer[]> gbCountMap = new HashMap<Integer, Integer[]>();
	
	/**
	 * List size at the last urlList rebuild.
	 */
	private int oldCount = 0;
	
	/**
	 * Persists a count whenever an item's fresh value exceeds the cached one.
	 */
	CmsGbCountDao gbCountDao = null;
	/**
	 * Holds one media URL per item in list order, so index i matches position i.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();//CMS大图地址集合
	/**
	 * Keeps a reference to objects rather than a copy, so later changes to that list appear after
	 * notifyDataSetChanged; urlList is first built here.
	 */
	public CmsAdapter(Activity context, int textViewResourceId, List<CmsInfo> objects, View.OnClickListener lisnter) {
		super(context, textViewResourceId, objects);
		this.mContext = context;
		inflater = mContext.getLayoutInflater();
		this.listData = objects;
		this.listener = lisnter;
		downloaderManager = FileDownloadTaskManager.getInstance();
		imageLoader = CmsImageLoader.getInstance(mContext);
		photoImageLoader = ListImageDownloader.getInstance(context);
		convertPostsImageUrlList();
		gbCountDao = new CmsGbCountDao(context);
	}
	/**数据类型为CMS 列表 jm_list 专用适配器**/
	public CmsAdapter(Activity context, int textViewResourceId, List<CmsInfo> objects, View.OnClickListener lisnter, HashMap<Integer,Integer> actionMap, HashMap<Integer,Integer> collectMap) {
		// The maps passed here may be null; getView checks both before use.
		this(context, textViewResourceId, objects, lisnter);
		this.actionMap = actionMap;
		this.collectMap = collectMap;
	}
	//生成ListView 中所有加载图片的地址集合
	private void convertPostsImageUrlList(){
		// Rebuilt on every call, so replaced items of the same count and an emptied list show too.
		urlList.clear();
		// Null URLs are added as they are, which keeps indexes aligned with positions.
		for (CmsInfo cmsInfo : listData) {
			urlList.add(cmsInfo.getMedia_url());
		}
		oldCount = listData.size();
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Brings urlList back in line with the current list after observers are notified.
		convertPostsImageUrlList();
	}
	
	public HashMap<Integer, Integer> getActionMap() {
		return actionMap;
	}
	/**赞，操作本地缓存*/
	public void setActionMap(HashMap<Integer, Integer> actionMap) {
		this.actionMap = actionMap;
	}
	
	public HashMap<Integer, Integer> getCollectMap() {
		return collectMap;
	}
	/**收藏本地缓存*/
	public void setCollectMap(HashMap<Integer, Integer> collectMap) {
		this.collectMap = collectMap;
	}
	
	/**
	 * 赞，踩 数据源
	 */
	public HashMap<Integer, Integer[]> getGbCountMap() {
		return gbCountMap;
	}

	/**
	 * Replaces the map read in getView, whose arrays are then updated in place as rows bind.
	 */
	public void setGbCountMap(HashMap<Integer, Integer[]> gbCountMap) {
		this.gbCountMap = gbCountMap;
	}

	@Override
	public int getCount() {
		// Reads the backing list directly, so the size tracks the current list.
		return listData.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder vh = null;
		// New rows are inflated once and given their views, listeners and holder; recycled rows
		// reuse the holder stored in the tag.
		if(view == null){
			view = inflater.inflate(R.layout.jm_cms_item_layout, null);
			vh = new ViewHolder();
			initView(vh, view);
			bindEvent(vh);
			view.setTag(vh);	
			if(CONTENT_WITH == 0){
				DeviceInfo info = DeviceUtils.getDeviceInfo(mContext);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vh.relay.getLayoutParams();
				CONTENT_WITH = info.screen_width - layoutParams.leftMargin * 4;
			}
		}else{
			vh = (ViewHolder)view.getTag();
		}
		/**＋＋＋－－－恢复初始值，多个独立事件逻辑混合处，需重置状态－－－＋＋＋**/
		vh.tvSub1.setText("");
		// Clearing the +1/-1 labels keeps a recycled row from showing text left by another item.
		vh.tvAdd1.setText("");
		CmsInfo info = listData.get(position);	
		// For good (index 0) and bad (index 1), a fresh count at or below the cached one is
		// replaced by the cached value, and a higher one is saved to the DAO and the array. For
		// example, cached {12, 3} with item good 10 and bad 5 shows 12 good, saves 5 bad and
		// leaves {12, 5}.
		if(gbCountMap.size() != 0){
			Integer[] gbCountArray = gbCountMap.get(info.getCms_id());
			if(gbCountArray != null){
				if(info.getGood_count() <= gbCountArray[0]){
					info.setGood_count(gbCountArray[0]);
				}else{
					gbCountDao.updateGoodCount(info.getCms_id(), info.getGood_count());
					gbCountArray[0] = info.getGood_count();
				}
				if(info.getBad_count() <= gbCountArray[1]){
					info.setBad_count(gbCountArray[1]);
				}else{
					gbCountDao.updateBadCount(info.getCms_id(), info.getBad_count());
					gbCountArray[1] = info.getBad_count();
				}
				// Puts back the same array object, whose elements were already changed in place.
				gbCountMap.put(info.getCms_id(), gbCountArray);
			}
		}
		vh.position = position;//标识当前 VIDEO 或 GIF 播放位置
		
		vh.ivPicContent.getLayoutParams().width = CONTENT_WITH;//内容视图宽度
		// The height keeps the media aspect ratio at the shared width: a width of 680 with 400x300
		// media gives 680/400*300 = 510. Multiplying by 1.0 avoids integer division.
		int imageHeigh = (int) (CONTENT_WITH / (info.getMedia_width() * 1.0) * info.getMedia_heigh());
		vh.ivPicContent.getLayoutParams().height = imageHeigh;//内容视图高度
		
		// Each clickable view carries the bound position for the shared listener to read. The tags
		// are reset on every bind because views are recycled.
		vh.caiLayout.setTag(position);
		vh.dingLayout.setTag(position);
		vh.ivPlay.setTag(position);
		vh.tvCollect.setTag(position);
		vh.tvComments.setTag(position);
		vh.tvTransmit.setTag(position);
		vh.btnDownload.setTag(position);
		vh.layoutUserArea.setTag(position);
		vh.tvNickName.setTag(position);
		vh.tvNickName.setText(info.getAuthor()); //用户名昵称
		vh.tvTextContent.setText(info.getContent_text()); //描述
		vh.tvDate.setText(StringUtil.formatDate(info.getCreate_time()));//发表时间 处理
		vh.tvCaiCount.setText(info.getBad_count()+"");
		vh.tvDingCount.setText(info.getGood_count() + "");
		vh.tvCollect.setText(info.getCollect_count() + "");
		vh.tvComments.setText(info.getComment_count() + "");
		vh.tvTransmit.setText(info.getTransmit_count() + "");
		/**用户头像*/
		vh.ivUserPhoto.setImageBitmap(null);
		// The avatar is cleared first so a recycled row does not show the previous author's photo
		// while the new one loads.
		if (info.getHead() != null && !info.getHead().equals("")){
			photoImageLoader.download(info.getHead(), vh.ivUserPhoto, R.drawable.icon,false);
		}else{
			vh.ivUserPhoto.setImageBitmap(null);
		}
		CmsAdapterLoadFinishPerformer finishPerform = null;
		// The performer is created once per row view and retargeted on each bind, so the load
		// callback refers to the latest holder, position and item.
		if(vh.ivPicContent.getTag() == null){
			finishPerform = new CmsAdapterLoadFinishPerformer(vh,position,info);
		}else{
			finishPerform = (CmsAdapterLoadFinishPerformer)vh.ivPicContent.getTag();
			finishPerform.setVh(vh);
			finishPerform.setPosition(position);
			finishPerform.setInfo(info);
		}
		
		if(info.getType() == 1){//判断是广告还是内链
			vh.layoutAction.setVisibility(View.VISIBLE);
			vh.btnDownload.setVisibility(View.GONE);
		}else if (info.getType() == 2){//判断是广告还是外链
			vh.layoutAction.setVisibility(View.GONE);
			vh.btnDownload.setVisibility(View.VISIBLE);
			// The download key is the last path segment of redirect_url; for example,
			// .../files/app.apk gives app.apk. A URL without '/' yields the whole string.
			String apkName = info.getRedirect_url().substring(info.getRedirect_url().lastIndexOf('/') + 1);
			// Without a task the button shows its own "下 载" state, not a recycled row's progress.
			vh.btnDownload.setEnabled(true);
			vh.btnDownload.setText("下 载");
			// A task at 0 percent shows the connecting label with the button disabled, and other
			// values show the percentage. At exactly 100 the button is re-enabled as install.
			if(downloaderManager.contains(apkName)){
				DownloadTask task = downloaderManager.get(apkName);
				if(task.current_progress != 0){
					vh.btnDownload.setEnabled(false);
					vh.btnDownload.setText(task.current_progress + "%");
				}else{
					vh.btnDownload.setText("连接中…");
					vh.btnDownload.setEnabled(false);
				}
				if(task.current_progress == 100){
					vh.btnDownload.setEnabled(true);
					vh.btnDownload.setText("安 装");
				}
			}
		}
		
		/**　＋＋＋得到CMS内容是否操作过了＋＋＋　**/
//		实现不重用CMS被赞、踩过的事件
		vh.caiLayout.setEnabled(true);
		vh.dingLayout.setEnabled(true);
		vh.layoutCaiBg.setBackgroundResource(R.drawable.jm_cms_item_cai_normal);
		vh.layoutDingBg.setBackgroundResource(R.drawable.jm_cms_item_ding_normal);
		// Buttons and backgrounds are reset before this check so recycled rows start unselected. A
		// stored action disables both ding and cai.
		if (actionMap != null) {
			Integer actionType = actionMap.get(info.getCms_id());
			if(actionType != null){//已经操作过
				vh.caiLayout.setEnabled(false);
				vh.dingLayout.setEnabled(false);
				if(actionType == 2){
					vh.layoutCaiBg.setBackgroundResource(R.drawable.jm_cms_item_cai_select);
				}else if(actionType == 1){
					vh.layoutDingBg.setBackgroundResource(R.drawable.jm_cms_item_ding_select);
				}
			}
		}
		
		// Collect starts enabled with the normal icon. Bounds are set because setCompoundDrawables
		// draws with the bounds it is given.
		vh.tvCollect.setEnabled(true);
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.jm_cms_item_collect_normal);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
		vh.tvCollect.setCompoundDrawables(null, null, null, drawable);
		if(collectMap != null){
			Integer collectType = collectMap.get(info.getCms_id());
			if(collectType != null){//已经收藏过
				drawable = mContext.getResources().getDrawable(R.drawable.jm_cms_item_collect_select);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
				vh.tvCollect.setCompoundDrawables(null, null, null, drawable);
			}else{
				// For an uncollected item, CMSBaseActivity.userRemoveCmsMap may hold a count; that
				// value replaces both the label and the item's collect_count.
				collectType = CMSBaseActivity.userRemoveCmsMap.get(info.getCms_id());
				if(collectType != null){//取消收藏过
					vh.tvCollect.setText(collectType +"");
					info.setCollect_count(collectType);
				}
				
			}
		}
		
		
		// The play icon stays hidden and the loading overlay stays shown until the performer's
		// perform() runs after the image loads.
		vh.ivPlay.setVisibility(View.GONE);//播放按钮
		vh.layoutImageLoad.setVisibility(View.VISIBLE);//进度视图
		vh.ivPicContent.setTag(finishPerform);//异步加载处理对象
		// The loader receives the shared content width on every bind.
		imageLoader.setContentWidth(CONTENT_WITH);
		/**加载图片*/
		
		vh.layoutContent.setVisibility(View.VISIBLE);//显示图片内容
		vh.imagUrl = info.getMedia_url();//原图地址		
		// URLs that are null, empty or ten characters or shorter hide the whole media area, and no
		// load is started for them.
		if(info.getMedia_url() == null || info.getMedia_url().equals("") || info.getMedia_url().length() <= 10){
			vh.layoutContent.setVisibility(View.GONE);//隐藏图片内容
		}else{
			imageLoader.loadImage(info.getMedia_url(), vh.ivPicContent, R.drawable.jm_cms_item_defult_img);
		}
		return view;
	}

	/**
	 * Looks up each child once per inflated row; later binds use these cached references.
	 */
	private void initView(ViewHolder vh, View view){
		vh.relay = view.findViewById(R.id.relay);
		vh.ivUserPhoto = (ImageView)view.findViewById(R.id.ivUserPhoto);//用户头像
		vh.tvNickName = (TextView)view.findViewById(R.id.tvNickName);//用户名昵称
		vh.tvDate = (TextView)view.findViewById(R.id.tvDate);//来自,日期
		vh.tvTextContent = (TextView)view.findViewById(R.id.tvTextContent);//内容
		vh.ivPicContent = (ImageView)view.findViewById(R.id.ivPicContent);//内容视图
		vh.ivPlay = (ImageView)view.findViewById(R.id.ivPlay);//播放标识
		vh.tvTransmit = (TextView)view.findViewById(R.id.tvTransmit);//转发按钮
		vh.tvCollect = (TextView)view.findViewById(R.id.tvCollect);//收藏按钮
		vh.tvComments = (TextView)view.findViewById(R.id.tvComments);//评论按钮
		vh.caiLayout = view.findViewById(R.id.caiLayout);//踩帖按钮
		vh.layoutCaiBg = view.findViewById(R.id.layoutCaiBg);
		vh.tvCaiCount = (TextView)view.findViewById(R.id.tvCaiCount);//踩帖数
		vh.dingLayout = view.findViewById(R.id.dingLayout);//顶贴按钮
		vh.layoutDingBg = view.findViewById(R.id.layoutDingBg);
		vh.tvDingCount = (TextView)view.findViewById(R.id.tvDingCount);//顶帖数
		vh.layoutContent = view.findViewById(R.id.layoutContent);//整个图片内容视图
		vh.layoutAction = view.findViewById(R.id.layoutAction);//操作区域
		vh.btnDownload = (Button)view.findViewById(R.id.btnDownload);//下载按钮
		vh.layoutUserArea = view.findViewById(R.id.layoutUserArea);//用户区域
		vh.layoutImageLoad = view.findViewById(R.id.layoutImageLoad);
		vh.tvAdd1 = (TextView)view.findViewById(R.id.tvAdd1);//＋１
		vh.tvSub1 = (TextView)view.findViewById(R.id.tvSub1);//－１
	}

	/**
	 * Every listed view shares the constructor's listener. Only the comment and transmit views
	 * also get touch listeners, which swap their bottom icon between pressed and normal.
	 */
	private void bindEvent(ViewHolder vh){
		/**视频播放：暂停*/
		vh.ivPlay.setOnClickListener(listener);
		/**转发*/
		vh.tvTransmit.setOnClickListener(listener);
		/**收藏*/
		vh.tvCollect.setOnClickListener(listener);
		/**评论*/
		vh.tvComments.setOnClickListener(listener);
		/**踩*/
		vh.caiLayout.setOnClickListener(listener);
		/**顶*/
		vh.dingLayout.setOnClickListener(listener);
		/**原图*/
		vh.ivPicContent.setOnClickListener(listener);
		/**下载*/
		vh.btnDownload.setOnClickListener(listener);
		/**个人*/
		vh.layoutUserArea.setOnClickListener(listener);
		vh.tvNickName.setOnClickListener(listener);
		/********* Touch ********/
		/**评论*/
		vh.tvComments.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TextView tvSource = (TextView)v;
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: // 压到
					Drawable drawableDown = mContext.getResources().getDrawable(R.drawable.jm_cms_item_comment_select);
					drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(),drawableDown.getMinimumHeight());//设置边界
					tvSource.setCompoundDrawables(null, null, null, drawableDown);//画到控件上
					break;
				case MotionEvent.ACTION_UP:// 抬起
					Drawable drawableUp = mContext.getResources().getDrawable(R.drawable.jm_cms_item_comment_normal);
					drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(),drawableUp.getMinimumHeight());//设置边界
					tvSource.setCompoundDrawables(null, null, null, drawableUp);//画到控件上
					v.clearFocus(); 
					break;
				case MotionEvent.ACTION_CANCEL: //取消操作
					Drawable drawableCancle = mContext.getResources().getDrawable(R.drawable.jm_cms_item_comment_normal);
					drawableCancle.setBounds(0, 0, drawableCancle.getMinimumWidth(),drawableCancle.getMinimumHeight());//设置边界
					tvSource.setCompoundDrawables(null, null, null, drawableCancle);//画到控件上
					v.clearFocus(); 
					break;
				}
				// Returning false lets the click listener still receive the gesture.
				return false;
			}});
		
		/**转发*/
		vh.tvTransmit.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TextView tvSource = (TextView)v;
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: // 压到
					Drawable drawableDown = mContext.getResources().getDrawable(R.drawable.jm_cms_item_transmit_select);
					drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(),drawableDown.getMinimumHeight());//设置边界
					tvSource.setCompoundDrawables(null, null, null, drawableDown);//画到控件上
					break;
				case MotionEvent.ACTION_CANCEL://取消
					Drawable drawableCancle = mContext.getResources().getDrawable(R.drawable.jm_cms_item_transmit_normal);
					drawableCancle.setBounds(0, 0, drawableCancle.getMinimumWidth(),drawableCancle.getMinimumHeight());//设置边界
					tvSource.setCompoundDrawables(null, null, null, drawableCancle);//画到控件上
					v.clearFocus(); 
				case MotionEvent.ACTION_UP://抬起
					Drawable drawableUp = mContext.getResources().getDrawable(R.drawable.jm_cms_item_transmit_normal);
					drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(),drawableUp.getMinimumHeight());//设置边界
					tvSource.setCompoundDrawables(null, null, null, drawableUp);//画到控件上
					v.clearFocus(); 
					break;
				}
				return false;
			}});
	}
	
	/**使用异步加载类*/
	public class CmsAdapterLoadFinishPerformer implements ILoadImageFinishPerform{
		/**
		 * The holder, position and item are the row's current binding, and the setters retarget
		 * them when the row is recycled.
		 */
		ViewHolder vh = null;
		public int position = 0;
		CmsInfo info = null;
		public CmsAdapterLoadFinishPerformer(ViewHolder vh,int position,CmsInfo info){
			this.position = position;
			this.vh = vh;
			this.info = info;
		}
		@Override
		public void perform() {
			// After a load, the play icon appears only for type 1 items whose mtype is GIF or
			// video. The loading overlay is hidden for every item.
			if(info.getType() == 1 && (info.getMtype() == CMS_CONTENT_TYPE_GIF || info.getMtype() == CMS_CONTENT_TYPE_VIDEO)){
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
		public CmsInfo getInfo() {
			return info;
		}
		public void setInfo(CmsInfo info) {
			this.info = info;
		}
		/**
		 * Returns the adapter's urlList itself, so the loader sees the rebuilds done by
		 * notifyDataSetChanged.
		 */
		@Override
		public Object getObject() {
			return urlList;
		}
		/**
		 * Reports the static CMSActivity.isScroll flag as read at call time.
		 */
		@Override
		public boolean getBoolean() {
			return CMSActivity.isScroll;
		}
	}
	/**CMS 界面 ViewHolder 类**/
	public class ViewHolder{
		View relay = null;
		ImageView ivUserPhoto = null;//用户头像
		TextView tvNickName = null;//用户昵称
		TextView tvDate = null;//发表日期，来源等 
		TextView tvTextContent = null;//内容
		public TextView tvAdd1 = null;//＋１
		public TextView tvSub1 = null;//－１
		View layoutUserArea = null;//用户区域
		ImageView ivPlay = null;//播放器按钮
		public ImageView ivPicContent = null;//图片内容
		public TextView tvTransmit = null;//转发按钮
		public TextView tvComments = null;//评论按钮
		public TextView tvCollect = null;//收藏按钮
		public View caiLayout = null;//踩贴按钮
		public TextView tvCaiCount = null;//踩贴数
		public View dingLayout = null;//顶帖按钮
		public TextView tvDingCount = null;//顶贴数
		public View layoutDingBg = null;//顶帖按钮背景
		public View layoutCaiBg = null;//踩贴按钮背景
		View layoutImageLoad = null;
		public View layoutContent = null;//图片内容
		/**
		 * Set on each bind to the row's current position.
		 */
		public int position = 0;//位置
		View layoutAction = null;
		/**
		 * Set on each bind to the item's media URL, which may be null.
		 */
		String imagUrl = "";
		public Button btnDownload = null;
	}
	
    /**
     * A singleton obtained in the constructor and queried by apk file name in getView.
     */
    private FileDownloadTaskManager downloaderManager;
}
