/*
 * Hosts the main feed screen: a pull-to-refresh list of content items with a sliding side menu, a
 * top image header and a dropdown that switches between the newest list, three rank lists and a
 * cross-date list. onCreate builds the views, then shows the first cached page through
 * startLoadLocal; every network or local result comes back to requestFinishOK, keyed by msg.arg1.
 * Pull-to-refresh, dropdown picks and reaching the list end all set shared paging fields
 * (push_time, refresh, cmsType, CURRENT_HTTP_TYPE, start_index, rankStartIndex, isLoading,
 * nomoredata) before calling getCmsData or getRankData, which read them. The same screen also
 * checks for app updates, binds the download service and adds a launcher shortcut once. The static
 * bar-animation methods use views assigned in onCreate.
 */
package com.obvevo.recreation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.Animator.AnimatorListener;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.obvevo.recreation.SlidingMenuUtil.MenuHorizontalScrollView;
import com.obvevo.recreation.SlidingMenuUtil.SizeCallBackForMenu;
import com.obvevo.recreation.adapter.CmsAdapter;
import com.obvevo.recreation.adapter.CmsRankAdapter;
import com.obvevo.recreation.adapter.MenuListAdapter;
import com.obvevo.recreation.cminterface.ILoadLocal;
import com.obvevo.recreation.customview.PullListView;
import com.obvevo.recreation.customview.PullListView.OnRefreshListener;
import com.obvevo.recreation.entity.CmsInfo;
import com.obvevo.recreation.entity.NewParamsInfo;
import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.entity.UpdateAppInfo;
import com.obvevo.recreation.imageloader.ImageDownloader_new;
import com.obvevo.recreation.manager.AccountManager;
import com.obvevo.recreation.manager.CMLoginInfoManager;
import com.obvevo.recreation.manager.ThreadPoolManager;
import com.obvevo.recreation.parser.AppUpdateParser;
import com.obvevo.recreation.parser.CmsParser;
import com.obvevo.recreation.parser.CmsRankParser;
import com.obvevo.recreation.parser.JieshuoParser;
import com.obvevo.recreation.service.CmsNewCountService;
import com.obvevo.recreation.service.DownloadService;
import com.obvevo.recreation.service.IDownloadService;
import com.obvevo.recreation.service.MessageNewCountService;
import com.obvevo.recreation.threads.DownloadTask;
import com.obvevo.recreation.util.CommonUtil;
import com.obvevo.recreation.util.DirectoryUtil;
import com.obvevo.recreation.util.DownlaodImageListener;
import com.obvevo.recreation.util.FileDownloadTaskManager;
import com.obvevo.recreation.util.FileUtils;
import com.obvevo.recreation.util.NetUtil;
import com.obvevo.recreation.util.PackageUtils;
import com.obvevo.recreation.util.SignUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页类
 */
@SuppressLint("UseSparseArrays")
public class CMSActivity extends CMSBaseActivity implements OnClickListener {

	/**
	 * Reset to false on every broadcast CmsNewReceiver gets, and set to true only by the picture
	 * action, so it reflects the latest broadcast only.
	 */
	public static boolean isImageNewly = false;
	/**
	 * Static so the static and back-key code can reach the menu container; it is assigned in
	 * onCreate and holds the transparent left view plus the main content layout.
	 */
	public static MenuHorizontalScrollView scrollView;
	private static View menuBtn;
	private View jm_cms_layout;
	/**
	 * Static because the static hideBottomBarNotVisble and showBottomBarVisble animate it; it is
	 * null until onCreate has run.
	 */
	private static View title_view;
	private static View[] children;

	/**
	 * Starts at 0. The first onCreate in a process sets it to 1 and starts the update check, so
	 * later onCreate calls skip the check.
	 */
	public static int checkVersion = 0;

	private AccountStateReceiver receiver;
	public static int tag = 0;
	private ListView menuList;
	private View hasNew;
	/**
	 * Filled in by MyConn once the download service is bound, and null before that. The update
	 * dialog and DownLoadApk pass downloads through it.
	 */
	public static IDownloadService iService;

	/**
	 * Bar state for the two static animation methods: 0 at start, 1 after hide, 2 after show. Each
	 * method returns early when the bar is already in its target state or while bottomBarAnimating
	 * is set.
	 */
	private static int bottomBarVisble = 0;
	private static boolean bottomBarAnimating = false;// 动画执行中标记
	private static int mCurOsVersion = 0;// 系统版本号
	private MyConn conn;

	/**
	 * Request code for the update check; its result is handled in the HTTP_CHECK_UPDATE case of
	 * requestFinishOK.
	 */
	public static final int HTTP_CHECK_UPDATE = 12011;

	private File file;// apk文件
	ProgressDialog xh_pDialog;// 实例化进度条
	private UpdateAppInfo updateInfo;// 软件更新文件实体
	/**
	 * Written by the polling thread that the handler starts. size is the current length of the apk
	 * on disk, and percent is derived from it for the progress dialog.
	 */
	private int size, percent;// size为文件大小，percent为进度百分比

	/**
	 * Create time of the first row, kept after each refresh or cache load and also persisted by
	 * writeMaxCmsidInLocal.
	 */
	private String latestCreateTime = "0";// 最新一次获取cms的创建时间
	/**
	 * Sent as push_time. A newest-list refresh uses the first row's create time, paging uses the
	 * last row's, and "0" is used when there is no row to anchor on or the list mode changes.
	 */
	private String push_time = "0";

	/**
	 * 1 (GET_DATA_REFRESH) or 0 (GET_DATA_NEXT_PAGE). It is sent to the server, and
	 * requestFinishOK uses it to choose the refresh or append branch and the analytics event.
	 */
	private int refresh = 1;
	private final int GET_DATA_REFRESH = 1;
	private final int GET_DATA_NEXT_PAGE = 0;

	private final int PAGE_SIZE = 10;

	/**
	 * 1-based position of the next cached row to show; the cache offset read is start_index - 1.
	 * After a refresh that returns 10 rows it is 11, so the next cache read starts at offset 10.
	 */
	private int start_index = 1;
	private View vFirstLoad = null;
	private ImageView top_image;
	private View head_lin;
	private TextView top_text;
	private String topImg_url;
	private String top_web_url;
	/**
	 * Holds the paging spinner (vPagePbar) and the no-more-data text (vPageNoData), which the
	 * scroll listener toggles.
	 */
	private View footerView = null;

	/**
	 * Request codes that requestFinishOK and the three failure callbacks switch on.
	 */
	protected static final int HTTP_CMS_RANK_LIST = 11010; // 全站排行榜
	protected static final int HTTP_CMS_TOPIMG_LIST = 11216;// 全站头图
	protected RequestVo cmsRankReqVo = null;
	protected RequestVo cmsTopImgVo = null;
	/**
	 * Compared with the int mCurOsVersion, so major versions 3 and above take the
	 * property-animator path.
	 */
	private static final float ANIMATOR_MIN_OS_VERSION = 3.0f;

	private Animation animInUpdateMsg = null;// 加载进入动画
	private Animation animOutUpdateMsg = null;// 消失动画
	private TextView tvRefleshCount = null;// 顶部剩余内容数目

	/**
	 * Set by refleshView and cleared by resetViewHolder, so a second tap on the refresh icon is
	 * ignored until the running request ends.
	 */
	private boolean isRefleshing = false;// 是否正在刷新

	private View vFail;
	private View vNoData;
	private View vPageNoData;
	private View vPagePbar;
	private static View ivReflesh;
	private ImageView ivDropDownIcon;
	private ImageView ivDirecteArrow;
	private View layoutSelectRank;
	private ListView rankList;
	private String[] rankArray = null;
	private TextView tvRankName = null;
	CmsRankAdapter rankAdapter = null;

	/**
	 * Start index of the next rank page; it grows by PAGE_SIZE, giving 1, 11, 21 and so on.
	 */
	private int rankStartIndex = 1;// 全站排行榜翻页参数
	/**
	 * Taken from each rank response and sent with later pages only. The first page always sends 0,
	 * and every path that starts a new rank list also resets it to 0.
	 */
	private long rankQueryTime = 0;// 全站排行榜刷新参数
	/**
	 * Stays -1 until a rank entry is chosen. Positions 1, 2 and 3 of the dropdown map to the three
	 * RANK_ constants.
	 */
	private int rankType = -1;// 全站排行榜热度参数
	/**
	 * Time of the last back press that only showed the exit toast; outApp compares against it.
	 */
	public static long mExitTime;

	private final int RANK_8_HOUR = 0;
	private final int RANK_24_HOUR = 1;
	private final int RANK_WEEK = 2;

	/**
	 * Sent as "type": CMS_LAST for the newest list, CMS_CROSS for the cross list, and -1 while a
	 * rank list is shown, which makes refresh reload the rank list.
	 */
	private int cmsType = 0;// cms基本参数	
	private final int CMS_LAST = 0;// 最新
	private final int CMS_CROSS = 1;// 穿越
	/**
	 * "0" makes the next cross request a first page. The first cross response stores the server's
	 * date here, and later cross pages send it back.
	 */
	private String cmsAcrossDate = "0";// cms穿越日期
	private int CURRENT_HTTP_TYPE = 0;// 当前http接口类型
	/**
	 * When true, the next rank response replaces listData instead of appending. Paging and cache
	 * loads set it to false.
	 */
	private boolean isNewRank = false;// 是否是重新加载全站排行榜接口

	/**
	 * Rows read from the cache for the latest page-down; it is empty when the cache has nothing at
	 * the requested offset.
	 */
	protected List<CmsInfo> CacheNextPageData = new ArrayList<CmsInfo>();

	/**
	 * Registers itself in its constructor and is unregistered in onDestroy.
	 */
	private CmsNewReceiver newReceiver = null;

	int xh_count = 0;// 进度就记录
	private ImageDownloader_new imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = 1;

		LayoutInflater inflater = LayoutInflater.from(this);
		scrollView = (MenuHorizontalScrollView) findViewById(R.id.scrollView);

		// The side menu list gets its own adapter before scrollView.initViews receives it.
		menuListAdapter = new MenuListAdapter(this, 0);
		menuList = (ListView) findViewById(R.id.menuList);

		menuList.setAdapter(menuListAdapter);
		jm_cms_layout = inflater.inflate(R.layout.jm_cms_layout, null);
		menuBtn = jm_cms_layout.findViewById(R.id.menuBtn);
		menuBtn.setOnClickListener(onClickListener);
		
		// A transparent placeholder is passed as the first child, ahead of the content layout, in
		// the children array that initViews takes.
		View leftView = new View(this);
		leftView.setBackgroundColor(Color.TRANSPARENT);
		children = new View[] { leftView, jm_cms_layout };

		scrollView.initViews(children, new SizeCallBackForMenu(menuBtn),
				menuList);
		scrollView.setMenuBtn(menuBtn);
		hasNew = jm_cms_layout.findViewById(R.id.hasNew);

		title_view = jm_cms_layout.findViewById(R.id.layoutHeader);

		// Creating the receiver is enough to register it for the new-content and new-picture
		// actions.
		newReceiver = new CmsNewReceiver(this);

		rankArray = this.getResources().getStringArray(R.array.cms_rank_array);

		// One receiver handles login success, logout and a request to refresh the list; see
		// AccountStateReceiver.
		IntentFilter filter = new IntentFilter();
		// 注册登陆成功广播
		filter.addAction("com.obvevo.recreation.login.success");
		// 登出广播接收者
		filter.addAction("com.obvevo.recreation.login.logout");

		filter.addAction("com.obvevo.recreation.reflesh.cms");
		// 创建广播接收者对象
		receiver = new AccountStateReceiver();
		// 注册receiver
		registerReceiver(receiver, filter);

		Handler handler = new Handler();
		imageLoader = ImageDownloader_new.getInstance(this, handler);
		// CURRENT_HTTP_TYPE tells the scroll listener which request to page: HTTP_CMS_LIST for the
		// newest and cross lists, HTTP_CMS_RANK_LIST for the rank lists.
		CURRENT_HTTP_TYPE = HTTP_CMS_LIST;// 当前http接口类型=获取最新内容接口
		// getView must run before bindEvent, initAnimation, setImage and any result handling,
		// since they all use the views it looks up.
		getView();
		bindEvent();
		initAnimation();

		// The first-load view stays up until the LOCAL_CMS_LIST result arrives; the list stays
		// hidden until then.
		vFirstLoad.setVisibility(View.VISIBLE);
		pullList.setVisibility(View.GONE);

		// Loads the per-user maps before returning the first cached page (offset 0, PAGE_SIZE
		// rows), so the maps exist when the adapter is first built from that page.
		setLocal(new ILoadLocal() {

			@Override
			public Object loadLocal() {
				gbCountMap = gbCountDao.getAllGBCount();
				if (CMLoginInfoManager.getIntance().isLogin()) {
					actionMap = daoAction.getAllAction(CMLoginInfoManager
							.getIntance().getUserId());
					collectMap = daoCache.getMyCmsCollect(CMLoginInfoManager
							.getIntance().getUserId());
				} else {
					actionMap = daoAction.getAllAction(-1);// 未登录的情况，传-1
				}
				return daoCache.getCmsCache(
						0, 0, PAGE_SIZE);
			}
		});

		// The list returned by loadLocal is handled by the LOCAL_CMS_LIST case of requestFinishOK,
		// which casts msg.obj to List<CmsInfo>. Keep the return type and this code in step.
		startLoadLocal(LOCAL_CMS_LIST);
		//联网获取当前登录状态
		AccountManager.getInstance(this).autoLogin(this);

		// A saved top image is shown straight away. An empty saved url, as on first launch or
		// after outApp cleared it, fetches it from the network instead.
		SharedPreferences topImage_sp = getSharedPreferences("url",
				Context.MODE_PRIVATE);
		String topImg_url = topImage_sp.getString("url", "");
		String top_title = topImage_sp.getString("text", "");
		String top_web_url = topImage_sp.getString("top_web_url", "");
		if (topImg_url.equals("")) {
			getTopImage();

		} else {

			setImage(topImg_url, top_image, top_title, top_web_url);
		}
		// The service is started, then bound on the application context; onDestroy unbinds through
		// the same context with the same connection.
		Intent service = new Intent(this, DownloadService.class);
		getApplicationContext().startService(service);
		conn = new MyConn();
		getApplicationContext().bindService(service, conn, BIND_AUTO_CREATE);
		// The update check is skipped while an apk download is running and after the first check
		// in this process, and runs on its own thread because it does network work.
		if (!DownloadTask.downloading) {
			if (checkVersion == 0) {
				checkVersion = 1;
				Thread t = new Thread(new CheckVersionTask());
				t.start();
			}
		}
		// 开启新消息计数service
		Intent inewcount = new Intent(this, CmsNewCountService.class);
		startService(inewcount);
		startService(new Intent(this, MessageNewCountService.class));
		// The flag is written by addShortcut, so the shortcut broadcast is sent at most once per
		// install unless the preference is cleared.
		SharedPreferences sp = getSharedPreferences("hasShortcut",
				Context.MODE_PRIVATE);
		boolean hasShortcut = sp.getBoolean("hasShortcut", false);
		if (!hasShortcut) {
			addShortcut(this);
		}

		// Only the major number of the system version is parsed, so "4.1.2" gives 4 and "10" gives
		// 10. If parsing throws, mCurOsVersion stays 0 and the bar uses the view-animation path.
		String majorVersion = CommonUtil.getNewParamsInfo(this).getSystem_version()
				.split("\\.")[0];
		try {
			mCurOsVersion = Integer.parseInt(majorVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}
		MobclickAgent.onEvent(this, "square_show");
	}

	/**
	 * 获取头图
	 */
	private void getTopImage() {
		// Built once and reused on every refresh, since the top image request carries no changing
		// parameters.
		if (cmsTopImgVo == null) {
			cmsTopImgVo = new RequestVo();
			cmsTopImgVo.context = this;
			cmsTopImgVo.requestUrl = R.string.cms_topimg_url;
			cmsTopImgVo.jsonParser = new JieshuoParser();
		}
		sendRequest(HTTP_CMS_TOPIMG_LIST, cmsTopImgVo, true);

	}

	/**
	 * 获得控件
	 */
	private void getView() {
		// All lookups go through jm_cms_layout, the inflated content view, not the activity's own
		// layout.
		vFail = jm_cms_layout.findViewById(R.id.layoutFail);
		vNoData = jm_cms_layout.findViewById(R.id.layoutNoData);
		ivDropDownIcon = (ImageView) jm_cms_layout
				.findViewById(R.id.ivDropDownIcon);
		tvRankName = (TextView) jm_cms_layout.findViewById(R.id.tvRankName);
		layoutSelectRank = jm_cms_layout.findViewById(R.id.layoutSelectRank);
		pullList = (PullListView) jm_cms_layout.findViewById(R.id.main_list);

		headerView = this.getLayoutInflater().inflate(R.layout.jm_cms_top, null);
		top_image = (ImageView) headerView.findViewById(R.id.top_image);
		head_lin = headerView.findViewById(R.id.head_lin);
		// Header and footer are added here, before requestFinishOK sets any adapter, which older
		// ListView versions require. The scroll listener's end check depends on the rows placed
		// ahead of the data.
		pullList.addHeaderView(headerView);
		// Hidden until setImage gets a bitmap, or again after a top image request fails.
		head_lin.setVisibility(View.GONE);
		top_text = (TextView) headerView.findViewById(R.id.top_text);
		top_text.setSelected(true);// 跑马灯开始
		vFirstLoad = jm_cms_layout.findViewById(R.id.first_loading);

		tvRefleshCount = (TextView) jm_cms_layout
				.findViewById(R.id.tvRefleshCount);
		ivDirecteArrow = (ImageView) jm_cms_layout
				.findViewById(R.id.ivDirecteArrow);
		footerView = getLayoutInflater().inflate(R.layout.loading_merge, null);
		vPagePbar = footerView.findViewById(R.id.progress);
		vPageNoData = footerView.findViewById(R.id.nomoredate_text);

		pullList.addFooterView(footerView);

		rankList = (ListView) jm_cms_layout.findViewById(R.id.rankList);
		rankAdapter = new CmsRankAdapter(this, 0, rankArray);
		rankList.setAdapter(rankAdapter);

		ivReflesh = jm_cms_layout.findViewById(R.id.refresh_img);

		ivReflesh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refleshView(true);
			}
		});

		// The dropdown starts on entry 0, the newest list, matching the initial CURRENT_HTTP_TYPE
		// and cmsType.
		tvRankName.setText(rankArray[0]);
		rankAdapter.setSelectPosition(0);
		rankAdapter.notifyDataSetChanged();
	}

	/**
	 * 绑定事件
	 */
	private void bindEvent() {
		((PullListView) pullList).setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {

				rotateRefresh(ivReflesh);

				refresh();
			}

		});
		pullList.setOnScrollListener(new LoadMoreScrollListener());
		// Any touch on the feed closes the rank dropdown. Returning false lets the list still
		// scroll and handle the touch.
		pullList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rankList.setVisibility(View.GONE);
				ivDropDownIcon.setImageResource(R.drawable.jm_cms_rank_dropdown_icon);
				return false;
			}
		});
		// An item click in the feed also closes the rank dropdown, through the action list of the
		// base item listener.
		itemClickListener.addAction(new Runnable() {
			
			@Override
			public void run() {
				rankList.setVisibility(View.GONE);
				ivDropDownIcon.setImageResource(R.drawable.jm_cms_rank_dropdown_icon);
			}
		});
		// Choosing a dropdown entry resets paging state, sets the mode fields and sends the
		// matching request before updating the visible state.
		rankList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				rankAdapter.setSelectPosition(position);
				rankAdapter.notifyDataSetChanged();
				tvRankName.setText(rankArray[position]);
				rankList.setVisibility(View.GONE);
				ivDropDownIcon
						.setImageResource(R.drawable.jm_cms_rank_dropdown_icon);

				nomoredata = false;
				isLoading = false;
				pullList.setSelection(0);
				refresh = 1;
				// For entry 0 the anchor is the first row's create time only when the list already
				// shows newest-list rows. Switching from a rank or cross list sends "0", because
				// cmsType and CURRENT_HTTP_TYPE are checked before they are overwritten.
				if (position == 0) {
					if (listData.size() == 0
							|| CURRENT_HTTP_TYPE != HTTP_CMS_LIST || cmsType == CMS_CROSS) {
						push_time = "0";
					} else {
						push_time = listData.get(0).getCreate_time();
					}

					cmsAcrossDate = "0";
					CURRENT_HTTP_TYPE = HTTP_CMS_LIST;
					cmsType = CMS_LAST;
					getCmsData();
				} else if (position == rankArray.length - 1) {
					push_time = "0";
					CURRENT_HTTP_TYPE = HTTP_CMS_LIST;
					cmsType = CMS_CROSS;
					cmsAcrossDate = "0";
					getCmsData();
				} else {
					isNewRank = true;
					cmsType = -1;
					CURRENT_HTTP_TYPE = HTTP_CMS_RANK_LIST;
					rankStartIndex = 1;
					cmsAcrossDate = "0";
					rankQueryTime = 0;
					if (position == 1) {
						rankType = RANK_8_HOUR;
					} else if (position == 2) {
						rankType = RANK_24_HOUR;
					} else if (position == 3) {
						rankType = RANK_WEEK;
					}

					getRankData();
				}
				// A hidden list means first load, failure or no data, so the full-screen loader is
				// shown. Otherwise the list header is put into its refresh state and the rows stay
				// visible.
				if (pullList.getVisibility() == View.GONE) {
					vNoData.setVisibility(View.GONE);
					vFail.setVisibility(View.GONE);
					vFirstLoad.setVisibility(View.VISIBLE);
					pullList.setVisibility(View.GONE);
				} else {
					refleshPullListView();
				}
			}
		});

		layoutSelectRank.setOnClickListener(this);
		ivDropDownIcon.setOnClickListener(this);
	}

	/**
	 * set展开菜单按钮event
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			scrollView.clickMenuBtn();
		}
	};

	/**
	 * 头图事件
	 */
	private void setImage(final String url, final ImageView view,
			final String text, final String top_web_url) {
		// The callback sizes and shows the image and saves it so the next launch can show it
		// without a request. A null bitmap returns early, leaving the header hidden and the click
		// handler unset.
		imageLoader.download(url, view, false, 0, new DownlaodImageListener(0) {

			@Override
			public void beforeDownload() {

			}

			@Override
			public void afterDownload(Bitmap bmp, int formType) {
				if (bmp == null) {
					return;
				}
				// Height follows the screen width at the bitmap's aspect ratio: a 640x200 image on
				// a 720-pixel-wide screen gets 720 * 200 / 640 = 225.
				if (view == top_image) {
					int width = bmp.getWidth();
					int height = bmp.getHeight();
					ViewGroup.LayoutParams lp = view.getLayoutParams();
					int itemWidth = getWindowManager().getDefaultDisplay().getWidth();
					lp.width = itemWidth;					
					lp.height = lp.width * height / width;
					view.setLayoutParams(lp);
					view.setImageBitmap(bmp);
					view.setScaleType(ScaleType.FIT_XY);
					head_lin.setVisibility(View.VISIBLE);
					SharedPreferences topImage_sp = getSharedPreferences(
							"url", Context.MODE_PRIVATE);
					topImage_sp.edit().putString("url", url).commit();
					topImage_sp.edit().putString("text", text).commit();
					topImage_sp.edit().putString("top_web_url", top_web_url)
							.commit();
					top_text.setText(text);
				}
				// Opening the top image link also finishes this activity.
				head_lin.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CMSActivity.this,
								TopImageActivity.class);
						intent.putExtra("url", top_web_url);
						startActivity(intent);		
						finish();				
					}
				});

			}
		});
	}

	/**
	 * 初始化动画
	 */
	private void initAnimation() {
		// These two animations apply only until the first showUpdateCount call, which replaces
		// both fields with new TranslateAnimations and listeners.
		animInUpdateMsg = (AnimationSet) AnimationUtils.loadAnimation(this,
				R.anim.hide_down);// 进入的动画
		animOutUpdateMsg = (AnimationSet) AnimationUtils.loadAnimation(this,
				R.anim.hide_up);// 消失的动画
		animInUpdateMsg.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				tvRefleshCount.setAnimation(animOutUpdateMsg);
			}
		});

		animOutUpdateMsg.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				tvRefleshCount.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Also requests the top image again, then reloads whichever mode is active, keeping cmsType or
	 * falling back to the rank branch when cmsType is -1.
	 */
	private void refresh() {
		getTopImage();

		nomoredata = false;
		refresh = 1;
		isLoading = true;

		if (cmsType == CMS_CROSS) {// 穿越
			push_time = "0";
			CURRENT_HTTP_TYPE = HTTP_CMS_LIST;
			cmsType = CMS_CROSS;
			cmsAcrossDate = "0";
			getCmsData();
		} else if (cmsType == CMS_LAST) {
			// For the newest list the refresh is anchored at the newest row shown, or at "0" when
			// the list is empty.
			if (listData.size() != 0) {
				push_time = listData.get(0).getCreate_time();
			} else {
				push_time = "0";
			}
			cmsAcrossDate = "0";
			CURRENT_HTTP_TYPE = HTTP_CMS_LIST;
			cmsType = CMS_LAST;
			getCmsData();
		} else {
			isNewRank = true;
			cmsType = -1;
			CURRENT_HTTP_TYPE = HTTP_CMS_RANK_LIST;
			rankStartIndex = 1;
			rankQueryTime = 0;
			getRankData();
		}
	}

	/**
	 * 请求最新/穿越的cms列表
	 */
	private void getCmsData() {
		// The request object is created once and reused. Each call overwrites all four parameters
		// and the sign, so the fields must hold the wanted values before the call.
		if (cmsListReqVo == null) {
			cmsListReqVo = new RequestVo();
			cmsListReqVo.context = this;
			cmsListReqVo.requestUrl = R.string.cms_list_url;
			cmsListReqVo.requestDataMap = new HashMap<String, String>();
			cmsListReqVo.jsonParser = new CmsParser();
		}
		cmsListReqVo.requestDataMap.put("push_time", push_time);

		cmsListReqVo.requestDataMap.put("refresh", refresh + "");
		cmsListReqVo.requestDataMap.put("type", cmsType + "");
		cmsListReqVo.requestDataMap.put("across_date", cmsAcrossDate + "");
		// The sign source joins push_time, refresh, type and across_date in the same order as the
		// parameters: push_time "0", refresh 1, type 0 and date "0" give "0100".
		String signStr = push_time + refresh + cmsType + cmsAcrossDate;
		cmsListReqVo.sign = getAllParamSign(signStr, 2);
		sendRequest(HTTP_CMS_LIST, cmsListReqVo, false);
	}

	/**
	 * 请求全站排行榜
	 */
	private void getRankData() {
		if (cmsRankReqVo == null) {
			cmsRankReqVo = new RequestVo();
			cmsRankReqVo.context = this;
			cmsRankReqVo.requestUrl = R.string.cms_rank_list_url;
			cmsRankReqVo.requestDataMap = new HashMap<String, String>();
			cmsRankReqVo.jsonParser = new CmsRankParser();
		}
		// The rank request is reused the same way; its four parameters are rebuilt from the
		// current rank fields on every call.
		cmsRankReqVo.requestDataMap.put("start_index", rankStartIndex + "");
		cmsRankReqVo.requestDataMap.put("page_size", PAGE_SIZE + "");
		cmsRankReqVo.requestDataMap.put("type", rankType + "");
		cmsRankReqVo.requestDataMap.put("query_time",
				(rankStartIndex == 1 ? 0 : rankQueryTime) + "");
		// The sign uses rankQueryTime as stored, while the parameter sends 0 on the first page;
		// both agree because new rank lists reset rankQueryTime to 0. Start 11, size 10, type 1
		// and time 5000 give "111015000".
		String signStr = String.valueOf(rankStartIndex) + PAGE_SIZE + rankType + rankQueryTime;
		cmsRankReqVo.sign = getAllParamSign(signStr, 2);
		sendRequest(HTTP_CMS_RANK_LIST, cmsRankReqVo, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void requestFinishOK(Message msg) {
		// The base class handles the result first, then this switch handles the codes the screen
		// owns.
		super.requestFinishOK(msg);
		switch (msg.arg1) {
		// objs holds the rows, the total count and the new count; for the cross list a fourth
		// entry holds the date the server chose.
		case HTTP_CMS_LIST:
			if (refresh == GET_DATA_REFRESH) {
				MobclickAgent.onEvent(this, "square_refresh");
			} else if (refresh == GET_DATA_NEXT_PAGE) {
				MobclickAgent.onEvent(this, "square_load");
			}
			// Any list result hides the new-content marker that CmsNewReceiver shows.
			hasNew.setVisibility(View.INVISIBLE);
			Object[] objs = (Object[]) msg.obj;
			List<CmsInfo> newList = (List<CmsInfo>) objs[0];
			mTotal = (Integer) objs[1];
			mNewly = (Integer) objs[2];

			// Only the first cross page, with the date still "0", stores the date, shows it and
			// clears the rows; later pages append. A page shorter than PAGE_SIZE ends paging, and
			// an empty first page shows the empty-cross prompt.
			if (cmsType == CMS_CROSS) {// 穿越模式
				if (cmsAcrossDate.equals("0")) {
					cmsAcrossDate = (String) objs[3];
					showUpdateCount("为您穿越到了" + cmsAcrossDate);
					listData.clear();
					if (newList.size() < PAGE_SIZE) {
						nomoredata = true;
						if (newList.size() == 0) {// 无数据
							crossDataIsEmpty();
						}
					}
				}
				if (newList.size() < PAGE_SIZE) {// 穿越也有上拉
					nomoredata = true;
				}
			} else if (cmsType == CMS_LAST) {// 最新
				// A refresh resets start_index to just past the new rows, so a 10-row refresh sets
				// it to 11. The cache is replaced only when the server reports new rows (mNewly >
				// 0).
				if (refresh == GET_DATA_REFRESH) {
					((PullListView) pullList).onRefreshComplete();
					showUpdateCount("更新" + mNewly + "条，共" + mTotal + "条");
					start_index = newList.size() + 1;

					if (mNewly > 0) {
						// 清除本地缓存
						daoCache.delete_all(0);
						// 添加当前新数据到缓存中
						putCmsToCache(newList);
					}

					listData.clear();

					if (newList.size() != 0) {

						latestCreateTime = newList.get(0).getCreate_time();
						writeMaxCmsidInLocal(newList.get(0).getCreate_time());

					}
				} else if (refresh == GET_DATA_NEXT_PAGE) {
					start_index += newList.size();
					if (newList.size() == PAGE_SIZE) {
						putCmsToCache(newList);
					} else {
						// 缓存数据
						putCmsToCache(newList);
						// 没有更多数据了哦
						nomoredata = true;
					}
				}
			}
			// Rows from this path are appended without the duplicate-id check used by the cache
			// and rank paths.
			for (int i = 0; i < newList.size(); i++) {
				CmsInfo ci = newList.get(i);
				listData.add(ci);
			}
			// The adapter is built on the first result that reaches it and reused afterwards, so
			// later results only notify it.
			if (adapter == null) {
				adapter = new CmsAdapter(this, 0, listData, itemClickListener,
						actionMap, collectMap);
				adapter.setGbCountMap(gbCountMap);
				pullList.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// The no-data view stays visible only for an empty cross list, keeping what
			// crossDataIsEmpty showed.
			isLoading = false;
			// 穿越无数据时保留crossDataIsEmpty显示的提示
			vNoData.setVisibility(cmsType == CMS_CROSS && listData.size() == 0 ? View.VISIBLE
					: View.GONE);
			vFail.setVisibility(View.GONE);
			vFirstLoad.setVisibility(View.GONE);
			pullList.setVisibility(View.VISIBLE);
			resetViewHolder();
			break;
		// Result of the loadLocal callback set in onCreate.
		case LOCAL_CMS_LIST:
			isLoading = false;
			isNewRank = false;
			vNoData.setVisibility(View.GONE);
			vFail.setVisibility(View.GONE);
			vFirstLoad.setVisibility(View.GONE);
			footerView.setVisibility(View.GONE);
			pullList.setVisibility(View.VISIBLE);
			List<CmsInfo> cache_listData = (List<CmsInfo>) msg.obj;
			// An empty cache falls through to a network request with the current fields: on first
			// launch push_time "0", refresh 1 and the newest type.
			if (cache_listData.size() == 0) {
				if (start_index == 1) {
					vFirstLoad.setVisibility(View.VISIBLE);
					pullList.setVisibility(View.GONE);
				}
				isLoading = true;
				getCmsData();

			} else {
				// start_index moves past every cached row, including any skipped below as
				// duplicates.
				start_index += cache_listData.size();
				for (int i = 0; i < cache_listData.size(); i++) {
					CmsInfo ci = cache_listData.get(i);
					if (!isContainsList(ci.getCms_id())) {
						listData.add(ci);
					}
				}
				vFirstLoad.setVisibility(View.GONE);
				pullList.setVisibility(View.VISIBLE);
				latestCreateTime = listData.get(0).getCreate_time();
				writeMaxCmsidInLocal(latestCreateTime);
				if (adapter == null) {
					adapter = new CmsAdapter(this, 0, listData,
							itemClickListener, actionMap, collectMap);
					pullList.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
			break;

		// objsRank holds the rows and the query time that the next rank page sends back.
		case HTTP_CMS_RANK_LIST:
			Object[] objsRank = (Object[]) msg.obj;
			List<CmsInfo> rankNewList = (List<CmsInfo>) objsRank[0];
			rankQueryTime = (Long) objsRank[1];

			isLoading = false;
			vNoData.setVisibility(View.GONE);
			vFail.setVisibility(View.GONE);
			vFirstLoad.setVisibility(View.GONE);
			footerView.setVisibility(View.GONE);
			pullList.setVisibility(View.VISIBLE);
			resetViewHolder();
			if (isNewRank) {
				listData.clear();
			}
			// A short page ends paging. An empty page swaps the list for the no-data view and
			// breaks before the append.
			if (rankNewList.size() < PAGE_SIZE) {
				nomoredata = true;
				if (rankNewList.size() == 0) {
					vNoData.setVisibility(View.VISIBLE);
					vFail.setVisibility(View.GONE);
					vFirstLoad.setVisibility(View.GONE);
					footerView.setVisibility(View.GONE);
					pullList.setVisibility(View.GONE);
					break;
				}
			}
			for (int i = 0; i < rankNewList.size(); i++) {
				CmsInfo ci = rankNewList.get(i);
				if (!isContainsList(ci.getCms_id())) {
					listData.add(ci);
				}
			}
			// Rank results only notify, so they rely on an adapter already built by an earlier
			// list or cache result.
			adapter.notifyDataSetChanged();
			break;
		// The response holds a "result" string that is parsed again as JSON. thispoint is added to
		// the stored user's points, and a parse failure leaves both values at 0, giving the plain
		// success toast.
		case HTTP_TRANSFER:

			String json = (String) msg.obj;
			int thispoint = 0;
			int surplus = 0;
			JSONObject json_obj;
			try {

				json_obj = new JSONObject(json);
				String result_str = json_obj.getString("result");
				JSONObject result_json = new JSONObject(result_str);
				thispoint = result_json.getInt("thispoint");
				surplus = result_json.getInt("surplus");
				int point = CMLoginInfoManager.getIntance().getCMUserInfo()
						.getPoint();
				CMLoginInfoManager.getIntance().getCMUserInfo()
						.setPoint(point + thispoint);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (surplus == 0) {
				toast("转发成功");
			} else {
				toast("转发成功获得" + thispoint + "个姐闷儿币");
			}
			break;
		// Index 1 is the title, 2 the image url and 3 the link; a null url leaves the header as it
		// is.
		case HTTP_CMS_TOPIMG_LIST:
			Object[] top_jsonStr = (Object[]) msg.obj;
			topImg_url = (String) top_jsonStr[2];
			top_web_url = (String) top_jsonStr[3];
			String top_title = (String) top_jsonStr[1];
			if (topImg_url != null) {

				setImage(topImg_url, top_image, top_title, top_web_url);

			}
			break;
		// Acts only when the server's version code is above the installed one. Force 1 shows a
		// dialog whose decline finishes the activity and whose accept starts the download and
		// posts message 2 to start the progress dialog; any other value uses the shared update
		// dialog.
		case HTTP_CHECK_UPDATE:
			UpdateAppInfo updateInfo = (UpdateAppInfo) msg.obj;
			if (updateInfo.getVersion_code() > getAppVersionCode(this)) {
				final Message updateMsg = new Message();
				if (updateInfo.getForce() == 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("姐闷儿更新提示");
					builder.setMessage(updateInfo.getDescription());
					builder.setNegativeButton("下次再说",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							});
					builder.setPositiveButton("现在升级",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									updateMsg.what = 2;
									updateMsg.obj = updateInfo;
									DownLoadApk(updateInfo);
									handler.sendMessage(updateMsg);

								}
							});
					builder.create().show();
				} else {
					CommonUtil.showUpdateDialog(this, updateInfo, iService,
							(int) updateInfo.getSize());
				}
			}
			break;
		}
	}

	/**
	 * Loads the next page when scrolling stops at the end of the feed, using the cache first for
	 * the newest list.
	 */
	class LoadMoreScrollListener implements OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				footerView.setVisibility(View.VISIBLE);
				isScroll = false;
				adapter.notifyDataSetChanged();
				// Paging starts only when the last visible position, less 2, equals the number of
				// data rows, which is the position reached once the end of the data is in view.
				int position = pullList.getLastVisiblePosition() - 2;
				int total = listData.size();
				if (position == total) {
					// While a request is running, only the spinner is shown and no second request
					// starts.
					if (isLoading) {
						if (vPagePbar.getVisibility() == View.GONE) {
							vPagePbar.setVisibility(View.VISIBLE);
							vPageNoData.setVisibility(View.GONE);
						}
					} else {
						if (nomoredata) {// 没有更多数据
							if (vPageNoData.getVisibility() == View.GONE) {
								vPagePbar.setVisibility(View.GONE);
								vPageNoData.setVisibility(View.VISIBLE);

							}
						} else {
							vPagePbar.setVisibility(View.VISIBLE);
							vPageNoData.setVisibility(View.GONE);
							isNewRank = false;

							if (CURRENT_HTTP_TYPE == HTTP_CMS_LIST) {
								rotateRefresh(ivReflesh);
								// refresh 0 makes requestFinishOK append instead of replace.
								refresh = 0;

								// The next newest- or cross-list page is requested from the create
								// time of the last row shown.
								push_time = listData.get(total - 1)
										.getCreate_time();

								// The offset is start_index - 1, so start_index 21 reads cached
								// rows from offset 20.
								CacheNextPageData = daoCache
										.getCmsCache(0,
												start_index - 1, PAGE_SIZE);

								// The cache is tried first. The network is used only when the
								// cache has no rows at this offset, or for the cross list, whose
								// rows the cache (newest list only) never holds.
								if (cmsType == CMS_CROSS || CacheNextPageData.size() == 0) {// 本地没有缓存数据，从服务器上取数据

									isLoading = true;
									getCmsData();
								} else {
									for (int i = 0; i < CacheNextPageData.size(); i++) {
										CmsInfo ci = CacheNextPageData.get(i);
										if (!isContainsList(ci.getCms_id())) {
											listData.add(ci);
										}
									}
									vFirstLoad.setVisibility(View.GONE);
									pullList.setVisibility(View.VISIBLE);
									latestCreateTime = listData.get(0).getCreate_time();
									writeMaxCmsidInLocal(latestCreateTime);
									if (adapter == null) {
										adapter = new CmsAdapter(
												CMSActivity.this, 0, listData,
												itemClickListener, actionMap,
												collectMap);
										pullList.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}
									// start_index advances by the number of cached rows read, so
									// the next read continues after them.
									start_index += CacheNextPageData.size();

									resetViewHolder();
								}
							} else if (CURRENT_HTTP_TYPE == HTTP_CMS_RANK_LIST) {
								rankStartIndex += PAGE_SIZE;
								getRankData();
							}
						}
					}
				}
				break;
			// isScroll is true while the list moves and is cleared again when it goes idle.
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				isScroll = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				isScroll = true;
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

	}

	/**
	 * 判断是否包含此列表
	 * 
	 * @param cid
	 * @return
	 */
	public boolean isContainsList(int cid) {
		// Scans all of listData comparing cms ids; an empty list or no match gives false.
		boolean result = false;
		for (CmsInfo ci : listData) {
			if (ci.getCms_id() == cid) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 穿越首日，无数据，箭头动画提示
	 */
	private void shakeArrow() {
		// The arrow shakes with infinite repeats; nothing in this class stops it.
		Animation shakeAnim = AnimationUtils.loadAnimation(this,
				R.anim.shake_y);
		shakeAnim.setRepeatCount(Animation.INFINITE);
		ivDirecteArrow.startAnimation(shakeAnim);
	}

	/**
	 * cms最大值写入本地
	 */
	private void writeMaxCmsidInLocal(final String max) {
		// The preference write runs on the shared thread pool so the caller does not wait on it;
		// it stores the create time it is given under "cms_push_time".
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				SharedPreferences sp = getSharedPreferences("max_cms_id",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("cms_push_time", max + "");
				editor.commit();

			}
		});

	}

	/**
	 * Slides the count text down from one height above in 500 ms, waits 1000 ms after it lands,
	 * slides it up in 500 ms and then hides it.
	 */
	private void showUpdateCount(String text) {
		tvRefleshCount.setVisibility(View.VISIBLE);
		tvRefleshCount.setText(text);
		tvRefleshCount.clearAnimation();

		// Both animations are rebuilt on each call, so repeated messages do not reuse listeners
		// attached to earlier runs.
		animInUpdateMsg = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF,
				0f);
		animInUpdateMsg.setDuration(500);
		animInUpdateMsg.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				tvRefleshCount.postDelayed(new Runnable() {
					@Override
					public void run() {
						tvRefleshCount.startAnimation(animOutUpdateMsg);
					}
				}, 1000);
			}
		});
		animOutUpdateMsg = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-1f);
		animOutUpdateMsg.setDuration(500);
		animOutUpdateMsg.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				tvRefleshCount.setVisibility(View.GONE);
			}
		});
		tvRefleshCount.setAnimation(animInUpdateMsg);
	}

	@Override
	public void requestFail(Message msg) {
		// A failed top image request only hides the header; any other failure goes to the base
		// class and then ends all loading indicators.
		if (msg.arg1 != HTTP_CMS_TOPIMG_LIST) {
			super.requestFail(msg);
			resetViewHolder();
		}
		if (msg.arg1 == HTTP_CMS_TOPIMG_LIST) {
			head_lin.setVisibility(View.GONE);
		}
	}

	@Override
	public void requestFinishError(Message msg) {
		// Failures for the ding, cai, collect and transmit actions and for the top image leave the
		// list state as it is. Every other code ends loading through resetViewHolder.
		if (msg.arg1 != HTTP_CMS_TOPIMG_LIST && msg.arg1 != HTTP_CAI
				&& msg.arg1 != HTTP_DING
				&& msg.arg1 != HTTP_TRANSFER
				&& msg.arg1 != HTTP_COLLECT) {
			resetViewHolder();
		}
		if (msg.arg1 == HTTP_CMS_TOPIMG_LIST) {
			head_lin.setVisibility(View.GONE);
		}
	}

	@Override
	public void requestException(Message msg) {
		// Handled the same way as requestFail: the top image case only hides the header.
		if (msg.arg1 != HTTP_CMS_TOPIMG_LIST) {
			super.requestException(msg);
			resetViewHolder();
		}
		if (msg.arg1 == HTTP_CMS_TOPIMG_LIST) {
			head_lin.setVisibility(View.GONE);
		}
	}

	/**
	 * 穿越日期，数据为空
	 */
	private void crossDataIsEmpty() {
		// The list stays visible while the no-data view and the shaking arrow show, so the header
		// and dropdown stay usable.
		shakeArrow();
		vNoData.setVisibility(View.VISIBLE);
		vFail.setVisibility(View.GONE);
		vFirstLoad.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
		pullList.setVisibility(View.VISIBLE);
	}

	/**
	 * Called on every finished or failed list request to end loading: clears both busy flags,
	 * stops the icon spin and ends the pull-to-refresh state.
	 */
	private void resetViewHolder() {
		isLoading = false;
		isRefleshing = false;
		clearRefreshAnimation(ivReflesh);
		vFirstLoad.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
		((PullListView) pullList).onRefreshComplete();
		if (vh != null) {
			vh.tvCollect.setEnabled(true);
			vh.tvTransmit.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Shared by the dropdown row and its icon: showing slides the list down from one height
		// above in 400 ms. Hiding slides it up and sets GONE only when the slide ends, so it stays
		// drawn during the animation.
		switch (v.getId()) {
		case R.id.layoutSelectRank:
			Animation translateAnimation = null;
			if (rankList.getVisibility() == View.GONE) {
				ivDropDownIcon
						.setImageResource(R.drawable.jm_cms_rank_dropdown_select_icon);
				rankList.setVisibility(View.VISIBLE);
				translateAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				translateAnimation.setDuration(400);
			} else if (rankList.getVisibility() == View.VISIBLE) {
				ivDropDownIcon
						.setImageResource(R.drawable.jm_cms_rank_dropdown_icon);
				translateAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -1.0f);
				translateAnimation.setDuration(400);
				translateAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						rankList.setVisibility(View.GONE);
					}
				});
			}

			rankList.startAnimation(translateAnimation);
			break;
		case R.id.ivDropDownIcon:
			// The icon forwards to the row's handler so both toggle the list the same way.
			layoutSelectRank.performClick();
			break;
		}
	}

	/**
	 * 刷新布局
	 */
	private void refleshView(boolean isPerformRefresh) {
		// 如果不是在下拉刷新的状态
		if (!isRefleshing) {
			isRefleshing = true;
			refleshPullListView();
			if (isPerformRefresh) {
				((PullListView) pullList).onRefresh();
			}
			rotateRefresh(ivReflesh);
			pullList.setSelection(0);
		}
	}

	/**
	 * Shared by refleshView and the rank selection path so both put the list header into the same
	 * state before a request.
	 */
	private void refleshPullListView() {
		((PullListView) pullList).state = 2;
		((PullListView) (pullList)).changeHeaderViewByState();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The comments screen's result carries the new comment total. A total of 0 is ignored, and
		// any other value updates the row, the cache and currInfo together.
		if (resultCode == CMSCommentsActivity.HTTP_LIST) {
			int total = data.getIntExtra("total", 0);
			if (total != 0) {
				vh.tvComments.setText(total + "");
				daoCache.update(currInfo.getCms_id(), "comment_count", total
						+ "");
				currInfo.setComment_count(total);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Public entry point to the cache; it adds the rows through daoCache.add.
	 */
	public void putCmsToCache(List<CmsInfo> cmses) {
		putCache(cmses);
	}

	private void putCache(List<CmsInfo> cmses) {
		daoCache.add(cmses);
	}

	class CmsNewReceiver extends BroadcastReceiver {

		/**
		 * Registers itself with the given activity for both actions; onDestroy unregisters it.
		 */
		public CmsNewReceiver(Activity context) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.obvevo.recreation.new.cms");
			filter.addAction("com.obvevo.recreation.new.pic");
			context.registerReceiver(this, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			isImageNewly = false;
			// A new-content broadcast shows the marker, which the next list result hides again.
			if (intent.getAction().equals("com.obvevo.recreation.new.cms")) {
				hasNew.setVisibility(View.VISIBLE);

			}
			if (intent.getAction().equals("com.obvevo.recreation.new.pic")) {
				isImageNewly = true;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are unregistered. downloadReceiver is unregistered only when it was set,
		// and the service is unbound through the same application context that bound it.
		unregisterReceiver(receiver);
		unregisterReceiver(newReceiver);
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
		}
		getApplicationContext().unbindService(conn);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads the per-user maps on each start only when logged in, and pushes them into the
		// adapter if it exists.
		if (CMLoginInfoManager.getIntance().isLogin()) {

			actionMap = daoAction.getAllAction(CMLoginInfoManager.getIntance()
					.getUserId());
			collectMap = daoCache.getMyCmsCollect(CMLoginInfoManager
					.getIntance().getUserId());
			gbCountMap = gbCountDao.getAllGBCount();
			if (adapter != null) {

				adapter.setActionMap(actionMap);
				adapter.setCollectMap(collectMap);
				adapter.setGbCountMap(gbCountMap);
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * 刷新图标转动
	 */
	public static void rotateRefresh(View ivReflesh) {
		// Clearing first restarts the spin instead of stacking animations. The spin turns once per
		// second around the view's center and repeats until clearRefreshAnimation is called.
		ivReflesh.clearAnimation();
		// 刷新箭头旋转动画
		RotateAnimation rotate = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		ivReflesh.startAnimation(rotate);
	}

	public static void clearRefreshAnimation(View ivReflesh) {
		ivReflesh.clearAnimation();
	}

	public String getChannel() {
		String channel = null;
		try {
			// Reads the "UMENG_CHANNEL" meta-data value; if the package lookup fails, null is
			// returned.
			channel = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData.get("UMENG_CHANNEL")
					.toString();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return channel;
	}

	class AccountStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Login reloads the action and collect maps for the user. Logout clears both, reloads
			// the action map for -1 and leaves the collect map empty. The refresh action runs
			// refleshView(true).
			if (intent.getAction().equals("com.obvevo.recreation.login.success")) {
				actionMap = daoAction.getAllAction(CMLoginInfoManager
						.getIntance().getUserId());
				collectMap = daoCache.getMyCmsCollect(CMLoginInfoManager
						.getIntance().getUserId());
				if (adapter != null) {
					adapter.setActionMap(actionMap);
					adapter.setCollectMap(collectMap);
					adapter.notifyDataSetChanged();
				}
			} else if (intent.getAction().equals(
					"com.obvevo.recreation.login.logout")) {
				actionMap.clear();
				collectMap.clear();
				actionMap = daoAction.getAllAction(-1);// 未登录的情况，传-1
				if (adapter != null) {
					adapter.setActionMap(actionMap);
					adapter.setCollectMap(collectMap);
					adapter.notifyDataSetChanged();
				}
			} else if (intent.getAction().equals(
					"com.obvevo.recreation.reflesh.cms")) {
				refleshView(true);
			}
		}
	}

	/**
	 * 获取VersionCode
	 * 
	 * @param context
	 * @return
	 */
	private Integer getAppVersionCode(Context context) {
		// Any failure returns 0, so the update check then treats any positive server version code
		// as newer.
		int versionCode = 0;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
			return 0;
		}
		return versionCode;
	}

	/**
	 * 检查版本更新
	 * 
	 */
	private class CheckVersionTask implements Runnable {

		@Override
		public void run() {
			try {
				if (NetUtil.hasNetwork(CMSActivity.this)) {
					RequestVo vo = new RequestVo();
					vo.context = CMSActivity.this;
					vo.requestUrl = R.string.app_update_url;
					vo.jsonParser = new AppUpdateParser();
					vo.requestDataMap = new HashMap<String, String>();

					NewParamsInfo paramssinfo = CommonUtil
							.getNewParamsInfo(CMSActivity.this);

					String appPackageName = CMSActivity.this.getPackageName();
					vo.requestDataMap.put("package_name", appPackageName);
					vo.requestDataMap.put("channel_id", getChannel());// 渠道号
					vo.requestDataMap.put("brand", paramssinfo.getBrand());
					vo.requestDataMap.put("model", paramssinfo.getModel());
					vo.requestDataMap.put("os_version",
							paramssinfo.getOs_version());
					vo.requestDataMap.put("app_version",
							paramssinfo.getApp_version());
					vo.requestDataMap.put("app_code",
							paramssinfo.getApp_code() + "");
					// 验证签名
					String signSource = appPackageName + getChannel()
							+ paramssinfo.getBrand() + paramssinfo.getModel()
							+ paramssinfo.getOs_version()
							+ paramssinfo.getApp_version()
							+ paramssinfo.getApp_code();

					try {
						vo.sign = SignUtil.sign(URLEncoder.encode(signSource, "UTF-8"),
								2);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					sendRequest(HTTP_CHECK_UPDATE, vo, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class MyConn implements ServiceConnection {

		/**
		 * The binder is cast to IDownloadService. A disconnect leaves iService as it was.
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iService = (IDownloadService) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

	}

	/**
	 * Acts only for a newer version with an SD card present. The apk path is the download
	 * directory plus the package name plus the version code plus ".apk", so version 25 ends in
	 * "<package>25.apk".
	 */
	public void DownLoadApk(UpdateAppInfo updateInfo) {
		if (updateInfo.getVersion_code() > PackageUtils
				.getAppVersionCode(CMSActivity.this)
				&& DirectoryUtil.isExistSdcard()) {
			FileDownloadTaskManager downloaderManager = FileDownloadTaskManager
					.getInstance();
			if (updateInfo.getDownload_url() != null) {
				File file = new File(DirectoryUtil.getDownloadApkDir()
						+ getPackageName() + updateInfo.getVersion_code()
						+ ".apk");
				// An apk already on disk that can be installed is installed straight away.
				// Otherwise a download starts unless one for this package is still running.
				if (FileUtils.apkFileIsCanInstall(CMSActivity.this, file,
						getPackageName())) {
					FileUtils.goInstallApk(file.getAbsolutePath(),
							CMSActivity.this);
				} else {
					DownloadTask downloader = downloaderManager
							.get(getPackageName());
					if (downloader == null
							|| (downloader != null && downloader.isFinish)) {
						iService.callAddDownloadTask(getPackageName(),
								updateInfo.getDownload_url(), "姐闷儿",
								updateInfo.getVersion_code() + "",
								(int) updateInfo.getSize());
					}

				}

			}
		}

	}

	/**
	 * 更新下载进度handler
	 */
	private Handler handler = new Handler() {
		// Message 2, posted by the forced-update dialog, shows a non-cancelable progress dialog
		// and starts a thread that polls the download.
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 姐闷儿程序更新
			case 2:
				updateInfo = (UpdateAppInfo) msg.obj;
				xh_count = 0;
				xh_pDialog = new ProgressDialog(CMSActivity.this);
				xh_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				xh_pDialog.setTitle("更新提示");
				xh_pDialog.setMessage(updateInfo.getDescription());
				xh_pDialog.setIndeterminate(false);
				xh_pDialog.setProgress(100);
				xh_pDialog.setCancelable(false);
				xh_pDialog.show();
				new Thread() {
					public void run() {
						try {
							// The progress dialog polls the apk's length on disk until it reaches
							// the expected size or the download ends, then offers the install.
							file = new File(DirectoryUtil.getDownloadApkDir()
									+ getPackageName()
									+ updateInfo.getVersion_code() + ".apk");
							try {
								if (file != null) {
									size = (int) file.length();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// app_size never drops below 1, so the percent division cannot divide
							// by zero; 3,000,000 bytes of 6,000,000 gives 50.
							int app_size = (int) updateInfo.getSize() == 0 ? 1
									: (int) updateInfo.getSize();

							DownloadTask task = FileDownloadTaskManager
									.getInstance().get(getPackageName());
							// 文件达到完整大小前持续刷新进度，下载结束(完成、失败)或没有下载任务时不再等待
							while (size < updateInfo.getSize() && task != null
									&& !task.isFinish) {
								Thread.sleep(200);
								// The progress is set before percent is recomputed, so the dialog
								// shows the value from the previous 200 ms pass.
								xh_pDialog.setProgress(percent);

								file = new File(
										DirectoryUtil.getDownloadApkDir()
												+ getPackageName()
												+ updateInfo
														.getVersion_code()
												+ ".apk");
								size = (int) file.length();
								percent = size * 100
										/ app_size;

							}
							xh_pDialog.cancel();// 下载完成关闭下载提示框
							// 打开安装框
							if (FileUtils.apkFileIsCanInstall(CMSActivity.this,
									file, getPackageName())) {
								FileUtils.goInstallApk(file.getAbsolutePath(),
										CMSActivity.this);
							}
						} catch (Exception e) {
							// Any exception in the polling thread closes the dialog without
							// installing.
							xh_pDialog.cancel();
						}
					}
				}.start();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 判断是否存在快捷方式
	 */
	public static boolean hasShortcut(Context cx) {
		// Looks up the launcher's favorites table by the app label, using the older launcher URI
		// below SDK 8. A missing label leaves title null for the query.
		boolean result = false;
		// 获取当前应用名称
		String title = null;
		try {
			final PackageManager pm = cx.getPackageManager();
			title = pm.getApplicationLabel(
					pm.getApplicationInfo(cx.getPackageName(),
							PackageManager.GET_META_DATA)).toString();
		} catch (Exception e) {

		}
		String uriStr;
		if (Build.VERSION.SDK_INT < 8) {
			uriStr = "content://com.android.launcher.settings/favorites?notify=true";
		} else {
			uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		final Uri CONTENT_URI = Uri.parse(uriStr);
		final Cursor c = cx.getContentResolver().query(
				CONTENT_URI,
				new String[] { "title", "iconResource" },
				"title=?", new String[] { title }, null);
		if (c != null && c.getCount() > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * 在桌面创建快捷方式
	 */
	public static void addShortcut(Context cx) {
		// Broadcasts the launcher's install-shortcut action with the launch intent, app label and
		// icon, with duplicates turned off. It then records the shortcut in preferences so
		// onCreate does not send it again.
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");

		Intent shortcutIntent = cx.getPackageManager()
				.getLaunchIntentForPackage(cx.getPackageName());
		// 启动哪个Activity
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		String title = null;
		// 获取当前应用名称
		try {

			final PackageManager pm = cx.getPackageManager();
			title = pm.getApplicationLabel(
					pm.getApplicationInfo(cx.getPackageName(),
							PackageManager.GET_META_DATA)).toString();
		} catch (Exception e) {

		}
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		// 快捷方式是否允许重复创建
		shortcut.putExtra("duplicate", false);
		// 快捷方式的图标
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(cx,
				R.drawable.icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		cx.sendBroadcast(shortcut);
		SharedPreferences sp = cx.getSharedPreferences("hasShortcut",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("hasShortcut", true).commit();

	}

	/**
	 * 隐藏底部bar
	 */
	@SuppressWarnings("deprecation")
	public static void hideBottomBarNotVisble() {
		// Static, and uses title_view, so it must run only after onCreate has assigned the views.
		if (bottomBarVisble == 1//
				|| bottomBarAnimating) {
			return;
		}

		bottomBarVisble = 1;
		bottomBarAnimating = true;

		Animation tarnslateAnim = null;
		// The int version is compared with the float 3.0. A major version of 3 or more uses the
		// property animator, which really moves title_view. Lower values use a view animation.
		if (mCurOsVersion >= ANIMATOR_MIN_OS_VERSION) {
			// On this path the bar moves up by its own height: a 96-pixel bar ends at translationY
			// -96.
			float[] translations = { 0 - title_view.getHeight() };
			ObjectAnimator animatorBottom = ObjectAnimator.ofFloat(title_view,
					"translationY", translations);
			animatorBottom.addListener(new AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animator) {
				}

				@Override
				public void onAnimationRepeat(Animator animator) {
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					bottomBarAnimating = false;
				}

				@Override
				public void onAnimationCancel(Animator animator) {
				}
			});

			if (animatorBottom != null) {
				animatorBottom.setDuration(200);
				animatorBottom.start();
			}
		} else {
			// On this path the view slides down by its own height, and fillAfter keeps it there
			// after the animation.
			tarnslateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					1f);
			tarnslateAnim.setDuration(200);
			tarnslateAnim.setInterpolator(new LinearInterpolator());

			tarnslateAnim.setFillAfter(true);
			tarnslateAnim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					bottomBarAnimating = false;
				}
			});
			title_view.startAnimation(tarnslateAnim);
		}
	}

	/**
	 * 显示底部bar
	 */
	@SuppressWarnings("deprecation")
	public static void showBottomBarVisble() {
		if (bottomBarVisble == 2 || bottomBarAnimating) {
			return;
		}
		bottomBarVisble = 2;
		bottomBarAnimating = true;

		if (mCurOsVersion >= ANIMATOR_MIN_OS_VERSION) {

			// Animating translationY back to 0 undoes the hide offset of the animator path.
			ObjectAnimator animatorBottom = ObjectAnimator.ofFloat(title_view,
					"translationY", 0);
			animatorBottom.addListener(new AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animator) {
				}

				@Override
				public void onAnimationRepeat(Animator animator) {
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					bottomBarAnimating = false;
				}

				@Override
				public void onAnimationCancel(Animator animator) {
				}
			});
			animatorBottom.setDuration(200);
			animatorBottom.start();

		} else {
			// Slides the view from one height below back to its place, keeping the end state
			// through fillAfter.
			Animation tarnslateAnim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 1f,
					Animation.RELATIVE_TO_SELF, 0f);
			tarnslateAnim.setDuration(200);
			tarnslateAnim.setFillAfter(true);
			tarnslateAnim.setInterpolator(new LinearInterpolator());
			tarnslateAnim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					bottomBarAnimating = false;
				}
			});
			title_view.startAnimation(tarnslateAnim);
		}
	}

	public void onBackPressed() {

		// When MenuHorizontalScrollView.menuOut is true, back goes to the exit check; otherwise it
		// toggles the side menu like the menu button.
		if (MenuHorizontalScrollView.menuOut) {
			outApp(this);

		} else {

			scrollView.clickMenuBtn();
		}
	}

	public static void outApp(Context context) {

		// Two presses within 3000 ms exit: presses at 0 and 2500 ms quit, while presses at 0 and
		// 3500 ms show the toast again and restart the timer. Exiting clears the saved top image
		// url and text, so the next launch requests the image again.
		if ((System.currentTimeMillis() - mExitTime) > 3000) {
			Toast.makeText(context, " 再按一次退出 姐闷儿", Toast.LENGTH_SHORT)
					.show();
			mExitTime = System.currentTimeMillis();
		} else {
			SharedPreferences topImage_sp = context.getSharedPreferences(
					"url", Context.MODE_PRIVATE);
			topImage_sp.edit().putString("url", "").commit();
			topImage_sp.edit().putString("text", "").commit();
			android.os.Process.killProcess(android.os.Process.myPid());
			checkVersion = 0;
		}
	}
}
