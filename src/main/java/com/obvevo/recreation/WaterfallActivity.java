/*
 * Shows a two-column waterfall of image items, filled first from the local SisterImageDao cache
 * and otherwise from a network request whose outcome arrives in the requestFinish/requestFail
 * callbacks. A scroll listener drives the three runtime paths: stopping reloads visible bitmaps
 * from the file cache, scrolling recycles bitmaps far off screen, and reaching the bottom loads
 * the next page from the database or the network. Worker threads never touch views directly but
 * post what-coded messages to the main-thread handler. The parallel lists waterfall_item_list and
 * url_list, plus start_index, push_time, refresh, isLoading and nomoredata, are the shared state
 * the paging and refresh paths read and update. Static methods slide the header out and back with
 * a property or view animation, chosen by the parsed OS major version.
 */
package com.obvevo.recreation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.obvevo.recreation.SlidingMenuUtil.MenuHorizontalScrollView;
import com.obvevo.recreation.SlidingMenuUtil.SizeCallBackForMenu;
import com.obvevo.recreation.adapter.MenuListAdapter;
import com.obvevo.recreation.customview.LazyScrollView;
import com.obvevo.recreation.customview.RefreshableView;
import com.obvevo.recreation.db.SisterImageDao;
import com.obvevo.recreation.entity.NewParamsInfo;
import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.entity.SisterImgInfo;
import com.obvevo.recreation.imageloader.ImageDownloader_new;
import com.obvevo.recreation.manager.CMLoginInfoManager;
import com.obvevo.recreation.manager.ThreadPoolManager;
import com.obvevo.recreation.parser.SisterImgParser;
import com.obvevo.recreation.util.CommonUtil;
import com.obvevo.recreation.util.DialogUtil;
import com.obvevo.recreation.util.DownlaodImageListener;
import com.obvevo.recreation.util.FlushedInputStream;
import com.obvevo.recreation.util.MyImageView;
import com.obvevo.recreation.util.NetUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WaterfallActivity extends CommonProcessCenter implements RefreshableView.RefreshListener {

	/**
	 * Compared against the integer mCurOsVersion, so a major version of 3 already passes (3 >=
	 * 3.0F).
	 */
	private static final float ANIMATOR_MIN_OS_VERSION = 3.0F;
	/**
	 * Tid of the item last opened in the detail screen; kept with openedCommentsCount so reopening
	 * the same item can keep a higher comment count.
	 */
	private static int lastOpenedTid;
	/**
	 * The two pages handed to the sliding menu: a transparent spacer view and the waterfall
	 * layout.
	 */
	private static View[] children;

	public static MenuHorizontalScrollView scrollView;
	public static ListView menuList;
	private static View vPagePbar;
	/**
	 * Stays 0 until onCreate parses the system version; 0 selects the view-animation branch in the
	 * header methods.
	 */
	private static int mCurOsVersion = 0;

	private static View menuBtn;

	private LinearLayout waterfall_container;
	private ArrayList<LinearLayout> waterfall_items;
	private Display display;
	private int item_padding;
	private int itemWidth;
	/**
	 * Number of columns; itemWidth and the round-robin column choice in AddItemToContainer both
	 * divide by or cycle over it.
	 */
	private int column_count = 2;
	private View waterfall_layout;
	private ImageDownloader_new imageLoader_cover;
	private TextView description;
	private static View title_view;
	/**
	 * Holds one item view per displayed image, in the same order as url_list and image_item_list;
	 * the recycle and reload loops rely on index i matching across these lists.
	 */
	public static List<View> waterfall_item_list;
	/**
	 * Cover URL per entry of waterfall_item_list, used as the key into the memory and file caches.
	 */
	public static List<String> url_list;
	List<SisterImgInfo> sister_img;
	public static SisterImgInfo sisterImgInfo;
	List<SisterImgInfo> listData;
	private View vLoading;
	private View vNone;
	private View vFail;
	private static ImageView ivReflesh;
	private String description_txt;
	private LazyScrollView waterfall_scroll;
	private View vPage_load;
	private SisterImageDao sisterImageDao;
	List<SisterImgInfo> CacheNextPageData;
	List<SisterImgInfo> refreshData;
	private Object[] obj;
	private int commentsCount;

	List<ImageView> image_item_list;
	private int start_x;
	/**
	 * One-based position of the next item to show; AddItemToContainer receives start_index - 1 as
	 * its zero-based start, and a pull refresh resets it to 1.
	 */
	private int start_index = 1;
	/**
	 * Page length for both database reads and the short-page test in requestFinishOK, where fewer
	 * items than this set nomoredata.
	 */
	private int page_size = 8;
	/**
	 * Request code passed to sendRequest for every list request from this screen.
	 */
	private int HTTP_SISTER_IMG = 110;
	/**
	 * 1 marks a pull refresh, 0 a load that has just been started, and 2 an ordinary or append
	 * load; requestFinishOK only clears and rebuilds the grid when this is 1 or push_time is "0".
	 */
	private int refresh = 1;
	protected boolean isLoading;
	/**
	 * Set once a response holds fewer than page_size items or a request ends in
	 * requestFinishError; onBottom stops paging while it is true.
	 */
	private boolean nomoredata = false;
	private int openedCommentsCount;
	private ImageView user_photo;
	private RefreshableView mRefreshableView;
	private AccountStateReceiver receiver;
	private ImageView ivDirecteArrow;

	private TextView tvRefleshCount = null;
	private Animation animInUpdateMsg = null;
	private Animation animOutUpdateMsg = null;

	/**
	 * Total and newly added counts from the last response, shown in the update banner after a pull
	 * refresh.
	 */
	protected int mTotal = 0;
	protected int mNewly = 0;

	/**
	 * Inflated item layouts keyed by item id; a repeated id replaces the earlier entry.
	 */
	private HashMap<Integer, View> views = new HashMap<Integer, View>();

	/**
	 * Creation time sent as the paging anchor; "0" means nothing is shown yet, which
	 * requestFinishOK treats like a full refresh.
	 */
	private String push_time = "0";
	private ThreadPoolManager threadPoolManager = null;

	/**
	 * Header state shared by the static methods: 0 before any call, 1 after hiding, 2 after
	 * showing.
	 */
	private static int bottomBarVisble = 0;
	/**
	 * True while a header animation runs, so further hide or show calls are ignored until its end
	 * callback clears it.
	 */
	private static boolean bottomBarAnimating = false;
	public static int wa_tag = 0;
	private CmsNewReceiver newReceiver = null;
	private View hasNew;
	/**
	 * URLs whose download finished in afterDownload; message 3 only applies a bitmap whose URL is
	 * in this map.
	 */
	HashMap<String, String> bmpMaps = null;

	/**
	 * Builds the sliding menu around the waterfall layout, registers the refresh broadcast
	 * receiver, creates the lists, DAO and thread pool, then calls InitLayout, which needs
	 * display, sisterImageDao and the lists to be set already. It then broadcasts login success
	 * when a session exists and parses the OS major version.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wa_tag = 1;
		bmpMaps = new HashMap<String, String>();
		LayoutInflater inflater = LayoutInflater.from(this);
		scrollView = (MenuHorizontalScrollView) findViewById(R.id.scrollView);
		menuListAdapter = new MenuListAdapter(this, 1);
		menuList = (ListView) findViewById(R.id.menuList);
		menuList.setAdapter(menuListAdapter);
		waterfall_layout = inflater.inflate(R.layout.waterfall_layout, null);
		menuBtn = waterfall_layout.findViewById(R.id.menuBtn);
		menuBtn.setOnClickListener(onClickListener);
		View leftView = new View(this);
		leftView.setBackgroundColor(Color.TRANSPARENT);
		children = new View[] {leftView, waterfall_layout};
		scrollView.initViews(children, new SizeCallBackForMenu(menuBtn),menuList);
		scrollView.setMenuBtn(menuBtn);
		//小红点提示有刷新
		hasNew = waterfall_layout.findViewById(R.id.hasNew);
		// The constructor registers this receiver itself, so it is already registered before
		// onDestroy unregisters it.
		newReceiver = new CmsNewReceiver(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obvevo.recreation.reflesh.waterfall");
		receiver = new AccountStateReceiver();
		registerReceiver(receiver, filter);

		// Handler created on the main thread, so the image loader's callbacks can be posted back
		// to the UI.
		Handler handler = new Handler();
		imageLoader_cover = ImageDownloader_new.getInstance(this, handler);
		display = getWindowManager().getDefaultDisplay();
		listData = new ArrayList<SisterImgInfo>();
		CacheNextPageData = new ArrayList<SisterImgInfo>();
		refreshData = new ArrayList<SisterImgInfo>();
		waterfall_item_list = new ArrayList<View>();
		image_item_list = new ArrayList<ImageView>();
		url_list = new ArrayList<String>();
		sisterImageDao = new SisterImageDao(this);
		threadPoolManager = ThreadPoolManager.getInstance();
		InitLayout();
		// Re-announces an existing login by broadcast so that listeners registered elsewhere can
		// update.
		if (CMLoginInfoManager.getIntance().isLogin()) {
			Intent intent = new Intent("com.obvevo.recreation.login.success");
			sendBroadcast(intent);
		}
		NewParamsInfo info = CommonUtil.getNewParamsInfo(this);
		// Only the major number is parsed, so "10" gives 10. A non-number leaves mCurOsVersion at
		// 0, which selects the view-animation path.
		String majorVersion = info.getSystem_version().split("\\.")[0];
		try {
			mCurOsVersion = Integer.parseInt(majorVersion);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		MobclickAgent.onEvent(WaterfallActivity.this, "album_show");
	}

	/**
	 * Finds the views, sizes the columns, installs the scroll listener, builds the empty column
	 * layouts, and either shows the first cached page or starts a network load.
	 */
	private void InitLayout() {

		ivDirecteArrow = (ImageView) waterfall_layout.findViewById(R.id.ivDirecteArrow);
		mRefreshableView = (RefreshableView) waterfall_layout.findViewById(R.id.refresh_root);
		mRefreshableView.setRefreshListener(this);
		tvRefleshCount = (TextView) waterfall_layout.findViewById(R.id.tvRefleshCount);
		title_view = waterfall_layout.findViewById(R.id.layoutHeader);
		waterfall_scroll = (LazyScrollView) waterfall_layout.findViewById(R.id.waterfall_scroll);
		int padding = waterfall_scroll.getPaddingLeft();
		// Each column gets an equal share of the screen width less the scroll view's left padding;
		// for example a 720 px screen with 10 px padding gives (720 - 10) / 2 = 355 px.
		itemWidth = (display.getWidth() - padding) / column_count;
		vPagePbar = waterfall_layout.findViewById(R.id.vPagePbar);
		waterfall_scroll.getView();
		// The scroll listener ties scrolling to memory use: stopping reloads visible bitmaps,
		// scrolling recycles distant ones, and the bottom edge loads another page.
		waterfall_scroll.setOnScrollListener(new LazyScrollView.OnScrollListener() {

			@Override
			public void onTop() {

			}

			@Override
			public void onStop() {
				addImage();
			}

			@Override
			public void onScroll() {
				batRecycle();
			}

			// At the bottom edge, either show the page spinner because a load is running, or fetch
			// the next page when more data may exist.
			@Override
			public void onBottom() {
				if (isLoading) {
					vPagePbar.setVisibility(View.VISIBLE);
				} else {
					vPagePbar.setVisibility(View.GONE);
					if (!nomoredata) {
						int total = listData.size();
						// The last item's creation time becomes the anchor if the next page has to
						// come from the network.
						push_time = listData.get(total - 1).getCreate_time();
						// Reads the next page from the database at offset start_index - 1; after a
						// first page of 8 items start_index is 9, so this reads offset 8, count 8.
						CacheNextPageData = sisterImageDao.getAllImageInfo(start_index - 1, page_size);
						for (int i = 0; i < CacheNextPageData.size(); i++) {
							listData.add(CacheNextPageData.get(i));
						}
						// An empty database page means the local cache is used up, so the next
						// page is requested from the network with refresh parameter 2, and
						// isLoading makes later bottom events only show the spinner.
						if (CacheNextPageData.isEmpty()) {
							refresh = 0;
							isLoading = true;
							CMSActivity.rotateRefresh(ivReflesh);
							sendRequest(HTTP_SISTER_IMG, getWaterfallListRequestVo(push_time, 2), false);
						} else {
							isLoading = false;
							vPage_load.setVisibility(View.GONE);
							vLoading.setVisibility(View.GONE);
							vFail.setVisibility(View.GONE);
							vNone.setVisibility(View.GONE);
							// Only the items appended from index start_index - 1 onward are added,
							// and start_index then moves past them by the number actually read.
							AddItemToContainer(start_index - 1, page_size, listData);
							start_index += CacheNextPageData.size();

						}
						// Set right after the request is sent, so the response is handled as an
						// append rather than a full refresh.
						refresh = 2;
					}

				}

			}
		});
		waterfall_container = (LinearLayout) waterfall_layout.findViewById(R.id.waterfall_container);
		waterfall_items = new ArrayList<LinearLayout>();

		// One vertical LinearLayout per column, each itemWidth wide, placed side by side in the
		// container.
		for (int i = 0; i < column_count; i++) {
			LinearLayout itemLayout = new LinearLayout(this);
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(itemParam);
			waterfall_items.add(itemLayout);
			waterfall_container.addView(itemLayout);
		}

		vPage_load = waterfall_layout.findViewById(R.id.loading);
		vLoading = waterfall_layout.findViewById(R.id.first_loading);
		vNone = waterfall_layout.findViewById(R.id.layoutNoData);

		vFail = waterfall_layout.findViewById(R.id.layoutFail);
		ivReflesh = (ImageView) waterfall_layout.findViewById(R.id.refresh_img);

		// Tapping the refresh icon runs the same path as a pull gesture, which ends in onRefresh.
		ivReflesh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRefreshableView.refresh();
			}

		});

		// The first page comes from the database at offset 0; only when it is empty does the
		// screen go to the network, with push_time still "0".
		listData = sisterImageDao.getAllImageInfo(0, page_size);

		if (listData.isEmpty()) {

			refresh = 0;
			getWaterfallList();
		} else {
			vPage_load.setVisibility(View.GONE);
			vLoading.setVisibility(View.GONE);
			vFail.setVisibility(View.GONE);
			vNone.setVisibility(View.GONE);
			// Stores the first item's creation time under "topic_push_time" in the "max_sister_id"
			// preferences; requestFinishOK does the same after each successful load.
			SharedPreferences sp = getSharedPreferences("max_sister_id", MODE_PRIVATE);
			String pushed = listData.get(0).getCreate_time();
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("topic_push_time", pushed + "");
			editor.commit();
			// Shows the cached page, and start_index becomes 1 + the number of cached items.
			AddItemToContainer(0, page_size, listData);
			start_index += listData.size();

		}

	}

	/**
	 * Main-thread handler fed by the worker threads and download callbacks: 1 ends the pull
	 * refresh, 2 clears and recycles an image, 3 shows a bitmap decoded from the file cache, 4
	 * updates an item's download progress bar.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				mRefreshableView.finishRefresh();
			} else if (msg.what == 2) {
				Object[] obj = (Object[]) msg.obj;
				MyImageView imageView = (MyImageView) obj[0];
				String pic_path = (String) obj[1];
				// The view drops its bitmap before the loader recycles it, and recycling is
				// skipped if the cached bitmap is already gone or recycled.
				imageView.setImageBitmap(null);
				Bitmap bmp = ImageDownloader_new.imageCache.getBitmapFromCache(pic_path);
				if(bmp != null && !bmp.isRecycled()) {
					imageLoader_cover.recycle(pic_path);
				}
			} else if (msg.what == 3) {
				// Unlike the other branches, this one keeps the message payload in the obj field.
				WaterfallActivity.this.obj = (Object[]) msg.obj;
				MyImageView imageView = (MyImageView) obj[0];
				Bitmap bmp = (Bitmap) obj[1];
				String url = (String) obj[2];
				if (bmp != null && !bmp.isRecycled()) {
					// A null bitmap means the file read or decode failed, and a URL missing from
					// bmpMaps never finished downloading, so in both cases the view is left
					// unchanged.
					if (url.equals(bmpMaps.get(url))) {
						imageView.setImageBitmap(bmp);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				}
			} else if (msg.what == 4) {
				// Payload order is current, total, progress bar, as built in inDownloading.
				Object[] obj = (Object[]) msg.obj;
				int current = (Integer) obj[0];
				int total = (Integer) obj[1];
				ProgressBar pbar = (ProgressBar) obj[2];
				pbar.setVisibility(View.VISIBLE);
				pbar.setMax(total);
				pbar.setProgress(current);
			}
		}
	};

	/**
	 * Bounces the arrow in the empty-data view until another animation replaces it.
	 */
	private void shakeArrow() {
		Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_y);
		shakeAnim.setRepeatCount(Animation.INFINITE);
		ivDirecteArrow.startAnimation(shakeAnim);
	}

	/**
	 * Shows the update banner: it slides down from above over 500 ms, stays for 1 s, slides back
	 * up over 500 ms, then hides and clears isLoading.
	 */
	private void showUpdateCount(String text) {
		tvRefleshCount.setVisibility(View.VISIBLE);
		tvRefleshCount.setText(text);
		tvRefleshCount.clearAnimation();
		animInUpdateMsg = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		animInUpdateMsg.setDuration(500);
		animInUpdateMsg.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The exit animation is started one second after the entry finishes, using the
				// instance built below.
				tvRefleshCount.postDelayed(new Runnable() {
					@Override
					public void run() {
						tvRefleshCount.startAnimation(animOutUpdateMsg);
					}
				}, 1000);

			}
		});

		animOutUpdateMsg = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1);
		animOutUpdateMsg.setDuration(500);
		animOutUpdateMsg.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			// After a pull refresh, isLoading is cleared here instead of in requestFinishOK, so
			// bottom events keep showing the spinner until the banner has gone.
			@Override
			public void onAnimationEnd(Animation animation) {
				tvRefleshCount.setVisibility(View.GONE);
				isLoading = false;
			}
		});

		// The entry animation is attached with setAnimation instead of being started directly.
		tvRefleshCount.setAnimation(animInUpdateMsg);

	}

	/**
	 * Starts a pull refresh: spins the refresh icon, resets paging to the first item and asks the
	 * server for data newer than the first shown item's creation time, or "0" when nothing is
	 * shown.
	 */
	private void refresh_data() {

		CMSActivity.rotateRefresh(ivReflesh);
		refresh = 1;
		start_index = 1;
		if (listData.size() != 0) {
			push_time = listData.get(0).getCreate_time();
		} else {
			push_time = "0";
		}
		sendRequest(HTTP_SISTER_IMG, getWaterfallListRequestVo(push_time, 1), false);
	}

	private void refreshAnimation() {
		RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatMode(Animation.REVERSE);
		rotate.setRepeatCount(Animation.INFINITE);
	}

	/**
	 * Adds views for every item from pageindex to the end of listData, ignoring pagecount, and
	 * distributes them across the columns in turn. For example, items at indices 8 to 12 go to
	 * columns 0, 1, 0, 1, 0, because the column counter restarts at 0 on each call. Each item is
	 * also appended to the parallel view, image and URL lists and its cover download is started.
	 */
	private void AddItemToContainer(int pageindex, int pagecount, List<SisterImgInfo> listData) {
		int j = 0;

		for (int i = pageindex; i < listData.size(); i++) {
			if (j >= column_count)
				j = 0;
			LayoutInflater inflater = LayoutInflater.from(this);
			LinearLayout lin_lay = (LinearLayout) inflater.inflate(R.layout.waterfall_item, null);
			MyImageView item = (MyImageView) lin_lay.findViewById(R.id.waterfall_image);
			// Overwritten for each item with the item layout's left padding.
			item_padding = lin_lay.getPaddingLeft();
			waterfall_items.get(j++).addView(lin_lay);
			String url = listData.get(i).getCover();
			int tid = listData.get(i).getId();
			final View waterfall_item_lin = lin_lay.findViewById(R.id.waterfall_item_lin);
			waterfall_item_list.add(waterfall_item_lin);
			image_item_list.add(item);
			url_list.add(url);
			int height = listData.get(i).getCover_heigh();
			int width = listData.get(i).getCover_width();
			sisterImgInfo = listData.get(i);
			ProgressBar pbar = (ProgressBar) lin_lay.findViewById(R.id.pbar_1);
			// Passes the item's stored cover size so the view can be given its final height before
			// the bitmap arrives.
			loadImage(item, url, itemWidth, 0, tid, waterfall_item_lin, height, width, listData.get(i).getComment_count(), pbar);

			description = (TextView) lin_lay.findViewById(R.id.description);
			description.setVisibility(View.VISIBLE);
			description_txt = listData.get(i).getDescription();
			description.setText(description_txt);

			// Keyed by id; a repeated id overwrites the earlier view.
			views.put(tid, lin_lay);
		}

	}

	/**
	 * Stores the x position where a touch started.
	 */
	void onTouchDown(MotionEvent event) {
		start_x = (int) event.getX();
	}

	/**
	 * 回收已滚出屏幕较远的图片
	 * */
	public void batRecycle() {
		// Runs on a separate thread and posts a message 2 per distant item, so the view change and
		// recycling happen on the main thread.
		new Thread() {

			@Override
			public void run() {
				for (int i = 0; i < waterfall_item_list.size(); i++) {
					View view = waterfall_item_list.get(i);
					int[] location = new int[2];
					view.getLocationOnScreen(location);
					int y = location[1];
					int viewHeight = view.getHeight();
					String pic_path = url_list.get(i);
					// A view counts as distant when it lies more than 50 px above or below the
					// screen; for example a 400 px view at y = -460 qualifies, since 460 > 400 +
					// 50.
					if ((y < 0 && Math.abs(y) > viewHeight + 50) || (y > 0 && y > (display.getHeight() + 50))) {
						Message msg = handler.obtainMessage();
						MyImageView imageView = (MyImageView) view.findViewById(R.id.waterfall_image);
						Object[] obj = { imageView, pic_path };
						msg.obj = obj;
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
			}
		}.start();
	}

	/**
	 * Queues the reload of visible images on the shared thread pool, so repeated scroll stops do
	 * not each start a new thread.
	 */
	public void addImage() {
		threadPoolManager.addTask(new AddImageThread());
	}

	/**
	 * Reloads bitmaps for items that are on screen but whose memory-cache entry is missing or
	 * recycled, decoding them from the file cache off the main thread.
	 */
	class AddImageThread extends Thread {

		@Override
		public void run() {
			for (int i = 0; i < waterfall_item_list.size(); i++) {
				View view = waterfall_item_list.get(i);
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				int y = location[1];
				int viewHeight = view.getHeight();
				String pic_path = url_list.get(i);
				MyImageView imageView = (MyImageView) view.findViewById(R.id.waterfall_image);
				Bitmap bitmap = ImageDownloader_new.imageCache.getBitmapFromCache(pic_path);
				// Visible means either the top is above the screen with the bottom still below 0,
				// or the top lies between 0 and the display height.
				if ((y < 0 && y + viewHeight > 0 && (bitmap == null || bitmap.isRecycled())) || (y > 0 && y < display.getHeight() && (bitmap == null || bitmap.isRecycled()))) {
					Message msg = handler.obtainMessage();
					// Only the file cache is read here; a cover not yet written to disk ends in
					// FileNotFoundException, bmp stays null and message 3 then ignores it.
					File file = ImageDownloader_new.fileCache.getFromFileCache(pic_path);
					FileInputStream inputStream;
					Bitmap bmp = null;

					try {
						inputStream = new FileInputStream(file);
						FlushedInputStream flushedInputStream = new FlushedInputStream(inputStream);
						bmp = ImageDownloader_new.readBitMap(flushedInputStream);

					} catch (FileNotFoundException e) {

					} catch (OutOfMemoryError e) {
						// When memory runs out, a collection is requested and the null bitmap is
						// still sent, which the handler skips.
						System.gc();
						System.out.println("内存溢出：：：：：：：");
						e.printStackTrace();
					}

					Object[] obj = { imageView, bmp, pic_path };
					msg.obj = obj;
					msg.what = 3;
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Starts the cover download through the shared loader and connects its three callbacks: sizing
	 * the view in advance, reporting progress to the handler, and on success showing the bitmap
	 * and enabling the click into the detail screen.
	 */
	public void loadImage(final MyImageView view, final String picPath, final int itemWidth, int deafultPicType, final int tid, final View waterfall_item_lin, final int imageHeight, final int imageWidth,
						  final int commentsCount, final ProgressBar pbar) {
		imageLoader_cover.download(picPath, view, false, 0, new DownlaodImageListener(deafultPicType) {

			@Override
			public void beforeDownload() {
				// Reserves the scaled height before the download; a 600 x 800 cover at itemWidth
				// 355 gets 800 * 355 / 600 = 473 px in integer math.
				if (itemWidth != 0 && imageHeight != 0) {
					ViewGroup.LayoutParams lp = view.getLayoutParams();
					lp.width = itemWidth;
					lp.height = imageHeight * itemWidth / imageWidth;
					view.setLayoutParams(lp);
					view.setImageBitmap(null);
				}
			}

			@Override
			public void inDownloading(int current, int total) {
				// Progress is posted as message 4 so the progress bar is changed on the main
				// thread.
				Message msg = handler.obtainMessage();
				Object[] obj = { current, total, pbar };
				msg.obj = obj;
				msg.what = 4;
				handler.sendMessage(msg);
			}

			@Override
			public void afterDownload(Bitmap bitmap, int formType) {
				// The size is computed again from the decoded bitmap, so the final height follows
				// the real image rather than the stored cover size.
				if (bitmap != null && !bitmap.isRecycled()) {
					pbar.setVisibility(View.GONE);
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					ViewGroup.LayoutParams lp = view.getLayoutParams();
					lp.width = itemWidth;
					lp.height = itemWidth * height / width;
					view.setLayoutParams(lp);
					view.setImageBitmap(bitmap);
					// Marks the URL as downloaded, which allows message 3 to show it again after
					// it has been recycled.
					bmpMaps.put(picPath, picPath);
					// The item is clickable only after its cover has loaded once.
					waterfall_item_lin.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (view != null && picPath != null && waterfall_item_lin != null && pbar != null) {
								Intent intent = new Intent(WaterfallActivity.this, ImageDetailActivity.class);
								intent.putExtra("picPath", picPath);
								intent.putExtra("tid", tid);
								intent.putExtra("description", ((TextView) waterfall_item_lin.findViewById(R.id.description)).getText().toString());
								// When the same item is reopened and the stored count is larger
								// than the item's own count, the stored count is kept; otherwise
								// the item's count replaces it.
								if (openedCommentsCount > commentsCount && lastOpenedTid == tid) {

								} else {
									openedCommentsCount = commentsCount;
								}
								intent.putExtra("commentsCount", openedCommentsCount);
								// Started with request code 110, the same value as
								// HTTP_SISTER_IMG.
								startActivityForResult(intent, 110);
								lastOpenedTid = tid;
								MobclickAgent.onEvent(WaterfallActivity.this, "album_click");
							}

						}
					});
				}
			}
		});
	}

	/**
	 * First network load: shows the full-screen loading view and requests with the current
	 * push_time; without a network it shows the failure view and ends any running pull refresh
	 * after 500 ms.
	 */
	private void getWaterfallList() {

		if (NetUtil.hasNetwork(this)) {
			vLoading.setVisibility(View.VISIBLE);
			vPage_load.setVisibility(View.GONE);
			vFail.setVisibility(View.GONE);
			vNone.setVisibility(View.GONE);
			sendRequest(HTTP_SISTER_IMG, getWaterfallListRequestVo(push_time, 2), false);
			refresh = 2;
		} else {
			vLoading.setVisibility(View.GONE);
			vFail.setVisibility(View.VISIBLE);
			vNone.setVisibility(View.GONE);
			isLoading = false;
			vPage_load.setVisibility(View.GONE);
			vLoading.setVisibility(View.GONE);
			this.alert("网络连接失败");
			handler.sendEmptyMessageDelayed(1, 500);
		}

	}

	/**
	 * Builds the list request with push_time and the refresh mode as text parameters; the
	 * signature is computed from push_time alone, and SisterImgParser turns the reply into the
	 * list, total and new count.
	 */
	public RequestVo getWaterfallListRequestVo(String push_time, int refresh) {
		refreshAnimation();
		RequestVo rv = new RequestVo();
		rv.context = this;
		rv.requestUrl = R.string.get_sister_img;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("push_time", push_time + "");
		params.put("refresh", refresh + "");
		String signStr = push_time;
		rv.requestDataMap = params;
		rv.sign = getAllParamSign(signStr, 2);
		rv.jsonParser = new SisterImgParser();
		return rv;
	}

	/**
	 * Handles a successful list response. A full refresh (push_time "0" or refresh == 1) recycles
	 * all bitmaps, replaces the scroll content with a new container, shows the banner and empties
	 * listData; otherwise the items are appended. Either way the new items go into listData, into
	 * the database when mNewly > 0, and into the columns.
	 */
	@Override
	public void requestFinishOK(Message msg) {
		CMSActivity.clearRefreshAnimation(ivReflesh);
		handler.sendEmptyMessageDelayed(1, 500);
		vPage_load.setVisibility(View.GONE);
		vLoading.setVisibility(View.GONE);
		vFail.setVisibility(View.GONE);
		vNone.setVisibility(View.GONE);
		vPagePbar.setVisibility(View.GONE);
		Object[] objs = (Object[]) msg.obj;

		// The parser's result is read by position: 0 the item list, 1 the total count, 2 the newly
		// added count; a null count keeps the previous value.
		sister_img = (List<SisterImgInfo>) objs[0];
		if (objs[1] != null) {
			mTotal = (Integer) objs[1];
		}
		if (objs[2] != null) {
			mNewly = (Integer) objs[2];
		}

		// A page shorter than page_size marks the end of the data, so onBottom stops asking for
		// more.
		if (sister_img.size() < page_size) {
			nomoredata = true;

		} else {
			nomoredata = false;
		}
		// This container is only attached to the scroll view in the full-refresh branch below.
		final LinearLayout waterfall_container = new LinearLayout(this);
		if (push_time.equals("0") || refresh == 1) {
			MobclickAgent.onEvent(WaterfallActivity.this, "album_refresh");
			CMSActivity.isImageNewly = false;
			hasNew.setVisibility(View.INVISIBLE);

			// Recycles every URL shown so far before the old views are removed.
			for (int i = 0; i < waterfall_item_list.size(); i++) {
				String pic_path = url_list.get(i);
				imageLoader_cover.recycle(pic_path);

			}

			waterfall_scroll.removeAllViews();
			waterfall_container.setOrientation(LinearLayout.HORIZONTAL);
			waterfall_container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			waterfall_scroll.addView(waterfall_container);
			waterfall_items = new ArrayList<LinearLayout>();

			showUpdateCount("更新" + mNewly + "条，共" + mTotal + "条");

			// Cleared so that the new items start at index 0, which matches start_index having
			// been reset to 1 by refresh_data.
			listData.clear();
			// The local cache and the detail data are discarded only when the server reports new
			// items, so a refresh with nothing new keeps the stored page.
			if (mNewly > 0) {
				sisterImageDao.delete();
				ImageDetailActivity.clearImageDetailData();
			}

		} else {
			if (isLoading) {
				MobclickAgent.onEvent(WaterfallActivity.this, "album_load");
			}
		}
		// New column layouts are appended to waterfall_items; AddItemToContainer only uses entries
		// 0 and 1, which after a full refresh are these new columns.
		for (int i = 0; i < column_count; i++) {
			LinearLayout itemLayout = new LinearLayout(this);
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(itemParam);
			waterfall_items.add(itemLayout);
			waterfall_container.addView(itemLayout);

		}

		for (int i = 0; i < sister_img.size(); i++) {
			listData.add(sister_img.get(i));
			int imageHeight = sister_img.get(i).getCover_heigh();
			int imageWidth = sister_img.get(i).getCover_width();
			// The items are written to the database only when the server reports new items.
			if (mNewly > 0) {
				sisterImageDao.add(sister_img.get(i).getId(), sister_img.get(i).getCover(), sister_img.get(i).getDescription(), sister_img.get(i).getComment_count(), sister_img.get(i).getUid(),
						sister_img.get(i).getHead(), sister_img.get(i).getNickname(), sister_img.get(i).getPic_count(), sister_img.get(i).getUser_type(), sister_img.get(i).getCreate_time(), imageWidth,
						imageHeight);
			}
		}

		// Example of an append: with 8 items shown and start_index 9, a 5-item reply makes
		// listData 13 long, adds indices 8 to 12, and start_index becomes 17 because it moves by
		// page_size, not by the count received.
		AddItemToContainer(start_index - 1, page_size, listData);
		start_index += page_size;
		vLoading.setVisibility(View.GONE);
		vFail.setVisibility(View.GONE);
		vNone.setVisibility(View.GONE);
		// Saves the first item's creation time, the same key InitLayout writes for a cached page.
		SharedPreferences sp = getSharedPreferences("max_sister_id", MODE_PRIVATE);
		String pushed = listData.get(0).getCreate_time();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("topic_push_time", pushed + "");
		editor.commit();
		MainActivity.resetSisterRadioDraw();
		// After a pull refresh the banner's end callback clears isLoading instead.
		if (refresh != 1) {
			isLoading = false;
		}

	}

	/**
	 * Error reply: hides the loading views, shows the empty view with a shaking arrow when nothing
	 * is displayed, or a "没有更多内容" toast once start_index has reached page_size. It also stops
	 * paging by setting nomoredata.
	 */
	@Override
	public void requestFinishError(Message msg) {
		if (push_time.equals("0") || refresh == 1) {
			DialogUtil.closeLoadingDialog();
		}
		CMSActivity.clearRefreshAnimation(ivReflesh);

		vLoading.setVisibility(View.GONE);
		vFail.setVisibility(View.GONE);
		vPage_load.setVisibility(View.GONE);

		if (listData.isEmpty()) {
			vNone.setVisibility(View.VISIBLE);
			shakeArrow();
		} else {
			vNone.setVisibility(View.GONE);
			// The toast appears only after paging has moved past the first page, for example at
			// start_index 9.
			if (start_index >= page_size) {
				toast("没有更多内容");
			}
		}
		isLoading = false;
		nomoredata = true;
		handler.sendEmptyMessageDelayed(1, 500);
	}

	/**
	 * Failed request: the failure view is shown only when no item is displayed, and the pull
	 * refresh is ended after 500 ms.
	 */
	@Override
	public void requestFail(Message msg) {
		super.requestFail(msg);
		if (push_time.equals("0") || refresh == 1) {
			DialogUtil.closeLoadingDialog();
		}
		CMSActivity.clearRefreshAnimation(ivReflesh);
		if (listData.isEmpty()) {
			vLoading.setVisibility(View.GONE);
			vPage_load.setVisibility(View.GONE);
			vFail.setVisibility(View.VISIBLE);
			vNone.setVisibility(View.GONE);
		}
		isLoading = false;
		handler.sendEmptyMessageDelayed(1, 500);
	}

	/**
	 * Exception during the request: handled like requestFail, with the failure view shown only
	 * when the list is empty.
	 */
	@Override
	public void requestException(Message msg) {
		super.requestException(msg);
		if (push_time.equals("0") || refresh == 1) {
			DialogUtil.closeLoadingDialog();
		}
		CMSActivity.clearRefreshAnimation(ivReflesh);
		if (listData.isEmpty()) {
			vFail.setVisibility(View.VISIBLE);
		}
		vLoading.setVisibility(View.GONE);
		vNone.setVisibility(View.GONE);
		isLoading = false;
		vLoading.setVisibility(View.GONE);
		vPage_load.setVisibility(View.GONE);
		handler.sendEmptyMessageDelayed(1, 500);
	}

	/**
	 * Scroll listener for an AbsListView whose callbacks do nothing.
	 */
	class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

	}

	/**
	 * Called by RefreshableView when the user pulls or when refresh() is triggered from the icon
	 * or the broadcast receiver.
	 */
	@Override
	public void onRefresh(RefreshableView view) {
		refresh_data();
	}

	/**
	 * Applies the same off-screen test as batRecycle, more than 50 px beyond either screen edge,
	 * and posts a message 2 for each match.
	 */
	class RecyleBitmapThread extends Thread {

		@Override
		public void run() {
			for (int i = 0; i < waterfall_item_list.size(); i++) {
				View view = waterfall_item_list.get(i);
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				int y = location[1];
				int viewHeight = view.getHeight();
				String pic_path = url_list.get(i);
				if ((y < 0 && Math.abs(y) > viewHeight + 50) || (y > 0 && y > (display.getHeight() + 50))) {
					Message msg = handler.obtainMessage();
					MyImageView imageView = (MyImageView) view.findViewById(R.id.waterfall_image);
					Object[] obj = { imageView, pic_path };
					msg.obj = obj;
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Pairs with onPause, which recycles every bitmap, by reloading the visible ones from the file
	 * cache on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		addImage();
	}

	/**
	 * Decodes a raw resource as RGB_565 with purgeable, shareable input, which uses less memory
	 * per pixel than the default ARGB_8888.
	 */
	private Bitmap getBitmap(int resources_id) {
		InputStream is = getResources().openRawResource(resources_id);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);

		return bitmap;
	}

	/**
	 * Moves the header out of view over 200 ms and hides the refresh view while it moves. The
	 * property-animation path sets translationY to minus the header height, moving it up; the
	 * view-animation path translates by one header height in the positive direction and keeps the
	 * result with fillAfter.
	 */
	public static void hideBottomBarNotVisble() {
		// The state changes before the animation starts, so a second call during or after the hide
		// does nothing until showBottomBarVisble runs.
		if (bottomBarVisble != 1 && !bottomBarAnimating) {
			bottomBarVisble = 1;
			bottomBarAnimating = true;
			// mCurOsVersion is the major number of the system version, e.g. "4.4.2" gives 4.
			// From this level on, translationY is animated with ObjectAnimator; below it, a view
			// animation with fillAfter is used.
			if (mCurOsVersion >= ANIMATOR_MIN_OS_VERSION) {
				// Uses the header's height as measured at the time of the call.
				float[] translationValues = { 0 - title_view.getHeight() };
				ObjectAnimator animatorBottom = ObjectAnimator.ofFloat(title_view, "translationY", translationValues);
				animatorBottom.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animator) {
						RefreshableView.refreshView.setVisibility(View.GONE);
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
				Animation tarnslateAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 1);
				tarnslateAnim.setDuration(200);
				tarnslateAnim.setInterpolator(new LinearInterpolator());
				tarnslateAnim.setFillAfter(true);
				tarnslateAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						RefreshableView.refreshView.setVisibility(View.GONE);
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
	}

	/**
	 * Moves the header back to translationY 0, or in the view-animation path from one header
	 * height back to its place, over 200 ms. The refresh view is made invisible during the move
	 * and visible again at the end.
	 */
	public static void showBottomBarVisble() {
		if (bottomBarVisble != 2 && !bottomBarAnimating) {
			bottomBarVisble = 2;
			bottomBarAnimating = true;
			if (mCurOsVersion >= ANIMATOR_MIN_OS_VERSION) {
				ObjectAnimator animatorBottom = ObjectAnimator.ofFloat(title_view, "translationY", 0.0f);
				animatorBottom.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animator) {
						RefreshableView.refreshView.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animator animator) {

					}

					@Override
					public void onAnimationEnd(Animator animator) {
						bottomBarAnimating = false;
						RefreshableView.refreshView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationCancel(Animator animator) {

					}
				});
				animatorBottom.setDuration(200);
				animatorBottom.start();
			} else {
				Animation tarnslateAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
				tarnslateAnim.setDuration(200);
				tarnslateAnim.setFillAfter(true);
				tarnslateAnim.setInterpolator(new LinearInterpolator());
				tarnslateAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						RefreshableView.refreshView.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						bottomBarAnimating = false;
						RefreshableView.refreshView.setVisibility(View.VISIBLE);
					}
				});
				title_view.startAnimation(tarnslateAnim);
			}
		}
	}

	/**
	 * The menu button opens or closes the sliding menu.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			scrollView.clickMenuBtn();
		}
	};

	/**
	 * Receives the waterfall refresh broadcast and triggers a pull refresh unless a load is
	 * already running.
	 */
	class AccountStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.obvevo.recreation.reflesh.waterfall")) {
				// isLoading is set before refresh() so that repeated broadcasts cannot start
				// overlapping refreshes; it is cleared by the banner animation or by a failure
				// callback.
				if (!isLoading) {
					isLoading = true;
					mRefreshableView.refresh();
				}
			}

		}

	}

	/**
	 * Shows the new-content marker when another screen flagged new images while this one was
	 * stopped.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(CMSActivity.isImageNewly){
			hasNew.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Recycles every shown bitmap on a background thread as the screen leaves the foreground;
	 * onResume reloads the visible ones.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		new Thread() {

			@Override
			public void run() {
				for (int i = 0; i < waterfall_item_list.size(); i++) {
					String pic_path = url_list.get(i);
					imageLoader_cover.recycle(pic_path);
				}
			}
		}.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are registered while the activity is created, one in onCreate and the
		// other in its own constructor, so both are unregistered here.
		unregisterReceiver(receiver);
		unregisterReceiver(newReceiver);
	}

	/**
	 * Back exits the app through CMSActivity when MenuHorizontalScrollView.menuOut is set, and
	 * otherwise toggles the menu.
	 */
	@Override
	public void onBackPressed() {
		if (MenuHorizontalScrollView.menuOut) {
			CMSActivity.outApp(this);
		} else {
			scrollView.clickMenuBtn();
		}
	}
	
	/**
	 * Shows the new-content marker when the new-picture broadcast arrives.
	 */
	class CmsNewReceiver extends BroadcastReceiver {
    	
    	/**
    	 * Registers itself with the given activity when constructed, so creating a second instance
    	 * would register a second receiver.
    	 */
    	public CmsNewReceiver(Activity context){
    		IntentFilter filter = new IntentFilter();
    		filter.addAction("com.obvevo.recreation.new.pic");
    		context.registerReceiver(this, filter);
    	}
    	
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.obvevo.recreation.new.pic")){
				hasNew.setVisibility(View.VISIBLE);
			}
		}
    	
    }
}
