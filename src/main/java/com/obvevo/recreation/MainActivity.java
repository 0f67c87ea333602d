/*
 * Hosts the app's four-tab main screen and uses two bottom radio buttons, and the layouts around
 * them, to switch between the first two tabs; tapping the tab already shown broadcasts a refresh
 * request instead. onCreate binds the download service, registers receivers for connectivity
 * changes, login success and new-content notices, and starts background threads for database
 * compaction and an update check. The update response comes back through requestFinishOK. It
 * either shows an optional update dialog or, for a forced update, queues the APK download and
 * posts message 2 to handler, whose worker thread polls the file size to drive a progress dialog
 * and then launches the installer. Static fields (radio buttons, tab host, bottom-bar state) let
 * other screens switch tabs and slide the bottom bar through static methods, so those methods
 * assume onCreate has already run.
 */
package com.obvevo.recreation;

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
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.obvevo.recreation.cminterface.SmartMenuItemSelectedListener;
import com.obvevo.recreation.customview.GoldView;
import com.obvevo.recreation.customview.SmartMenu;
import com.obvevo.recreation.db.DropRuleDao;
import com.obvevo.recreation.db.VacuumDao;
import com.obvevo.recreation.entity.DropScoreInfo;
import com.obvevo.recreation.entity.NewParamsInfo;
import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.entity.UpdateAppInfo;
import com.obvevo.recreation.imageloader.CmsImageLoader;
import com.obvevo.recreation.manager.CMLoginInfoManager;
import com.obvevo.recreation.parser.AppUpdateParser;
import com.obvevo.recreation.parser.TextParser;
import com.obvevo.recreation.service.CmsNewCountService;
import com.obvevo.recreation.service.DownloadService;
import com.obvevo.recreation.service.IDownloadService;
import com.obvevo.recreation.threads.DownloadTask;
import com.obvevo.recreation.util.CommonUtil;
import com.obvevo.recreation.util.DirectoryUtil;
import com.obvevo.recreation.util.FileDownloadTaskManager;
import com.obvevo.recreation.util.FileUtils;
import com.obvevo.recreation.util.ImageDownloader;
import com.obvevo.recreation.util.NetUtil;
import com.obvevo.recreation.util.PackageUtils;
import com.obvevo.recreation.util.SettingsConfig;
import com.obvevo.recreation.util.SignUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主窗体
 * 
 */
public class MainActivity extends TabCommonProcessCenter implements SmartMenuItemSelectedListener {
	public static final int HTTP_CHECK_UPDATE = 12011;
	
	public static final String IMAGE_NAME = "image.jpg";
	/**
	 * Built once when the class loads, from the external storage root plus two fixed folder names.
	 */
	public static final String FACE_DIR = Environment.getExternalStorageDirectory()+File.separator + "JieMen"+File.separator + "uesrface";
	public static View homeImage;
	/**浮动按钮上的刷新*/
	public static ImageView ivReflesh;
	public static boolean isSetHomeDrawable = true;
	/** 播放刷新成功提示音 */
	public static MediaPlayer mediaPlayer;
	public static TranslateAnimation animBottomIn;
	public static TranslateAnimation animBottomOut;
	/** 1为隐藏，2为显示 */
	public static int bottomBarVisble = 0;
	/**
	 * Set when a slide starts and cleared in the animation end callbacks, so a show or hide call
	 * made during the 200 ms slide is ignored instead of starting a second animation.
	 */
	public static boolean bottomBarAnimating = false;
	public static boolean isCmsNewly = false;
	public static boolean isSisterNewly = false;
	/**
	 * Major OS version parsed in onCreate; it stays 0 if parsing fails, which sends the bottom-bar
	 * methods to their TranslateAnimation branch.
	 */
	private static int mCurOsVersion = 0;
	private static boolean is_loading=false;
	
	public static  View callow_layout;
	
	public static RadioGroup radioderGroup;

	private ImageDownloader imageLoader;
	
	private UpdateAppInfo updateInfo;
	private SmartMenu smartMenu;

	/**
	 * Static so the static chanageMainTab can switch tabs without an instance.
	 */
	private  static TabHost mHost;

	/**
	 * Null until MyConn receives the binder from DownloadService; DownLoadApk and the optional
	 * update dialog both call through it.
	 */
	public static IDownloadService iService;
	ProgressDialog xh_pDialog;
	/**
	 * size and percent are written by the polling thread that handler starts for message 2, and
	 * read there to update the dialog.
	 */
	private int size = 0;
	private int percent = 0;
	private File file;
	
	
	
	public static boolean isMainActivity=false;
	
	/**
	 * These request codes share the msg.arg1 space with HTTP_CHECK_UPDATE in requestFinishOK, and
	 * HANDLER_GOLDVIEW_TYPE shares msg.what with message 2 in handler, so all of them must stay
	 * distinct.
	 */
	private final int HTTP_DROP_RULE_TYPE = 13000;
	private final int HANDLER_GOLDVIEW_TYPE = 13001;
	private final int HTTP_DROP_ADD_SCROE_TYPE = 13002;
	private final int DELAY_TIME = 2000;
	

	private DropRuleDao drDao = null;
	
	//广告掉落规则对象
	private DropScoreInfo dropScoreInfo = null;
	
	private RequestVo mDropRequestVo = null;
	
	private GoldView gView;
	
	private ListenNetTypeChangeReceiver netChangeReceiver = null;
	private AccountReceiver accountReceiver = null;
	private Timer timer = null;
	private final String TAG = "MainActivity";
	private boolean isProduceGold = true;
	
	private MyConn conn;
	
	/**
	 * Records which of the two radio tabs is current. refleshCms and refleshSister read it before
	 * the touch handlers overwrite it, so a refresh goes out only when the user taps the tab that
	 * is already shown.
	 */
	private String mCurrentTag = "";
	
	private CmsNewReceiver newReceiver = null;
	
	int xh_count = 0;

	private int tag = 1;
	
	/**
	 * Time of the last back press; 0 at start, so the first press always shows the exit toast.
	 */
	private long mExitTime;
	
	private View lin_0;
	
	private View lin_1;
	
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// updateDBThread runs before any DAO here opens the database, so the one-time delete of
		// db.db happens before the file is in use.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs);
		
		isMainActivity = true;
		//更新数据库
		updateDBThread();	
		//初始化姐们声音
		
		mediaPlayer = MediaPlayer.create(this,R.raw.end_refreshing);
		//注册动态广播接收者
		
		newReceiver = new CmsNewReceiver(this);
		
		homeImage = findViewById(R.id.btn_home);
		ivReflesh = (ImageView)findViewById(R.id.ivReflesh);
		
		smartMenu = (SmartMenu) findViewById(R.id.sp);
		
		smartMenu.setItemSelectedListener(this);
		
		homeImage.setOnTouchListener(touchListener);
		imageLoader = ImageDownloader.getInstance(MainActivity.this);
		
		callow_layout = findViewById(R.id.callow_layout);
		//内含向下箭头的ImageView
		ivGuideSector = (ImageView) findViewById(R.id.ivGuideSector);
		// First tap on the guide overlay reveals the arrow, second tap hides the whole overlay;
		// returning true consumes every touch so it never reaches the tabs underneath.
		callow_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				//按下时先显示向下的箭头，再次按下隐藏教程图片
				case MotionEvent.ACTION_DOWN:
					if(ivGuideSector.getVisibility() == View.GONE){
						ivGuideSector.setVisibility(View.VISIBLE);
					}else{
						callow_layout.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
		
		mHost = getTabHost();
		mHost.addTab(mHost.newTabSpec("ONE").setIndicator("ONE_")
				.setContent(new Intent(this, CMSActivity.class)));

		mHost.addTab(mHost.newTabSpec("TWO").setIndicator("TWO_")
				.setContent(new Intent(this, WaterfallActivity.class)));

		mHost.addTab(mHost
				.newTabSpec("THREE")
				.setIndicator("THREE_")
				.setContent(new Intent(this, GameActionActivityNew.class)));

		mHost.addTab(mHost.newTabSpec("FOUR").setIndicator("FOUR_")
				.setContent(new Intent(this, MoreActivity.class)));

		radioderGroup = (RadioGroup) findViewById(R.id.main_radio);
		
		radio_button0 = (RadioButton) findViewById(R.id.radio_button0);
		radio_button1 = (RadioButton) findViewById(R.id.radio_button1);
		
		lin_0 = findViewById(R.id.lin_0);
		lin_1 = findViewById(R.id.lin_1);
		
		// ACTION_DOWN swaps in the pressed background and ACTION_UP restores the normal one.
		// refleshCms runs before mCurrentTag becomes "ONE", so it broadcasts only if ONE was
		// already current. Returning false leaves the RadioButton's own click handling in place.
		radio_button0.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction() & MotionEvent.ACTION_MASK){
				case MotionEvent.ACTION_DOWN:
					setCmsRadionDraw(true);
					break;
				case MotionEvent.ACTION_UP:
					setCmsRadionDraw(false);
					refleshCms();
					mCurrentTag = "ONE";
					radio_button1.setChecked(false);
					mHost.setCurrentTabByTag("ONE");
					break;
				}
				return false;
			}
		});
		
		
		radio_button1.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction() & MotionEvent.ACTION_MASK ){
				case MotionEvent.ACTION_DOWN:
					setSisterRadionDraw(true);
					break;
				case MotionEvent.ACTION_UP:
					setSisterRadionDraw(false);
					refleshSister();
					mCurrentTag = "TWO";
					radio_button0.setChecked(false);
					mHost.setCurrentTabByTag("TWO");
					break;
				}
				return false;
			}
			
		});
		
		
		// lin_0 and lin_1 repeat the two button handlers, so touches on the area around each
		// button behave exactly like touches on the button itself.
		lin_0.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction() & MotionEvent.ACTION_MASK){
				case MotionEvent.ACTION_DOWN:
					setCmsRadionDraw(true);
					break;
				case MotionEvent.ACTION_UP:
					setCmsRadionDraw(false);
					refleshCms();
					mCurrentTag = "ONE";
					radio_button1.setChecked(false);
					mHost.setCurrentTabByTag("ONE");
					break;
				}
				return false;
			}
		});
		
		
		lin_1.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction() & MotionEvent.ACTION_MASK ){
				case MotionEvent.ACTION_DOWN:
					setSisterRadionDraw(true);
					break;
				case MotionEvent.ACTION_UP:
					setSisterRadionDraw(false);
					refleshSister();
					mCurrentTag = "TWO";
					radio_button0.setChecked(false);
					mHost.setCurrentTabByTag("TWO");
					break;
				}
				return false;
			}
			
		});
		
		// performClick checks the button through its click path without firing the touch listener,
		// so no refresh broadcast goes out at startup; mCurrentTag is therefore set by hand.
		radio_button0.performClick();
		mCurrentTag = "ONE";
		
		
		//排斥有消息时候的操作 
		String title = "";
		// A non-empty "push_title" extra marks a launch from a notification. mCurrentTag is set to
		// "ONE" first so that refleshCms does broadcast, and all notifications are then cleared
		// through the service's static manager.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			title = bundle.getString("push_title");
		}
		if (title != null && !title.equals(""))
		{
			isOpenNotification = true;
			mCurrentTag = "ONE";
			refleshCms();
			CmsNewCountService.mNotificationManager.cancelAll();
		}
		
		//监听下载通知
		Intent intentDown = new Intent(MainActivity.this, DownloadService.class);
		// The service is started and bound on the application context; onDestroy unbinds through
		// the same context, which is needed for the unbind to match this bind.
		getApplicationContext().startService(intentDown);
		
		conn = new MyConn();
		getApplicationContext().bindService(intentDown, conn, Context.BIND_AUTO_CREATE);
		
		//网络切换广播监听
		netChangeReceiver = new ListenNetTypeChangeReceiver();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netChangeReceiver, filter);
		
		//登录成功动态广播
		accountReceiver = new AccountReceiver();
		IntentFilter accountfilter = new IntentFilter("com.obvevo.recreation.login.success");
		registerReceiver(accountReceiver, accountfilter);
		
		Intent intentNewCount = new Intent(MainActivity.this,CmsNewCountService.class);
		startService(intentNewCount);
		
		//获取手机参数 
		NewParamsInfo info = CommonUtil.getNewParamsInfo(this);
		// Keeps the text before the first dot, so "4.4.2" gives 4 and "2.3" gives 2; only a result
		// of 3 or more selects the ObjectAnimator path for the bottom bar.
		String majorVersion = info.getSystem_version().split("\\.")[0];
		try{
			mCurOsVersion = Integer.parseInt(majorVersion);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		
		//释放数据库所占用的内存
		vacuumDB();
		
		// No update check while DownloadTask reports a download in progress, which avoids queueing
		// a second APK download.
		if(!DownloadTask.downloading){
			new Thread(new CheckVersionTask()).start();
		}
	}

	/**
	 * Picks one of four backgrounds from two inputs: pressed or released, and whether isCmsNewly
	 * marks new content.
	 */
	private void setCmsRadionDraw(boolean isDown) {
		if(isDown){
			if(isCmsNewly){
				radio_button0.setBackgroundResource(R.drawable.home_btn_newly_select_bg);
			}else{
				radio_button0.setBackgroundResource(R.drawable.home_btn_select_bg);
			}
		}else{
			if(isCmsNewly){
				radio_button0.setBackgroundResource(R.drawable.home_btn_newly_bg);
			}else{
				radio_button0.setBackgroundResource(R.drawable.home_btn_bg);
			}
		}
	}
	
	/**
	 * Same four-way choice as setCmsRadionDraw, for the second button and isSisterNewly.
	 */
	private void setSisterRadionDraw(boolean isDown) {
		if(isDown){
			if(isSisterNewly){
				radio_button1.setBackgroundResource(R.drawable.sistere_btn_newly_select_bg);
			}else{
				radio_button1.setBackgroundResource(R.drawable.sistere_btn_select_bg);
			}
		}else{
			if(isSisterNewly){
				radio_button1.setBackgroundResource(R.drawable.sistere_btn_newly_bg);
			}else{
				radio_button1.setBackgroundResource(R.drawable.sistere_btn_bg);
			}
		}
	}
	
	/**
	 * 升级软件版本时,在更新数据库
	 */
	private void updateDBThread(){
		// Runs on the main thread. The flag is not tied to the app version, so db.db is deleted at
		// most once per install (or per data clear), and then the flag is set to true.
		SharedPreferences dbPs = getSharedPreferences("update_db_share", Context.MODE_PRIVATE);
		boolean isUpdate = dbPs.getBoolean("dbIsUpdate", false);
		if(!isUpdate){
			File dbFile = getDatabasePath("db.db");
			if(dbFile!=null&&dbFile.exists()){
				dbFile.delete();
			}
			SharedPreferences writeSp = getSharedPreferences("update_db_share", Context.MODE_PRIVATE);
			SharedPreferences.Editor wirteEditor = writeSp.edit();
			wirteEditor.putBoolean("dbIsUpdate", true);
			wirteEditor.commit();
		}
	}
	
	
	/**
	 * 读取省流量模式设置
	 */
	class ReadSettingConfig extends Thread{
		@Override
		public void run() {
			// Copies the "flow" preference into SettingsConfig; the value is the empty string when
			// it was never saved.
			SharedPreferences wordMsp = getSharedPreferences("flow", Context.MODE_PRIVATE);
			String saveFlowContent = wordMsp.getString("flow", "");
			SettingsConfig.isSaveFlowMode = saveFlowContent;
		}
	}
	
	/**
	 * Returns the channel entry from the application meta-data as a string, or null if the package
	 * lookup fails; used both in the update request map and in its signature source.
	 */
	public String getChannel(){
		String str = null;
		try{
		    ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		    str = appInfo.metaData.get("UMENG_CHANNEL").toString();  
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		} 
		return str;
	}
	
	/**
	 * Returns 0 if the package lookup throws; requestFinishOK compares this value with the
	 * server's version code.
	 */
	private Integer getAppVersionCode(Context context) {
	    int versionCode = 0;
	    try {
	        PackageManager pm = context.getPackageManager();
	        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
	        versionCode = pi.versionCode;
	    } catch (Exception e) {
	        Log.e("VersionInfo", "Exception", e);
	    }
	    return versionCode;
	}
	
	/**
	 * Called on every window focus change, so its result depends on isFirstOpen recording the
	 * version on first use.
	 */
	public void callowLayout(){
		if(isFirstOpen()){
			callow_layout.setVisibility(View.VISIBLE);
		}else{
			callow_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 是否第一次打开应用
	 * @return
	 */
	public  boolean isFirstOpen(){
		// Compares the stored tag with "important" plus the version code (version 12 gives
		// "important12"). On a mismatch it saves the new tag and returns true, so it returns true
		// only once per installed version and the guide appears at most once per version.
		boolean isFirst = false;
		String versionTag = "important" + getAppVersionCode(this);
		SharedPreferences important = getSharedPreferences("important", Context.MODE_PRIVATE);
		String savedTag = important.getString("important", "");
		if (!savedTag.equals(versionTag)) {
			isFirst = true;
			important.edit().putString("important", versionTag).commit();
		}
		return isFirst;
	}
	
	/**姐们的按钮*/
	private static RadioButton radio_button0;
	private ImageView ivGuideSector;
	
	private boolean isOpenNotification = false;
	
	/**妹子的按钮*/
	private static RadioButton radio_button1;

	public static void chanageMainTab(String cur_tag,int flag){
			// Flag 1 clicks the first button and flag 2 the second, unchecking the other; flags 3
			// and 4 uncheck both, for the tabs that have no button. Any other flag only switches
			// the tab.
			mHost.setCurrentTabByTag(cur_tag);
			switch(flag){
			case 1:
				radio_button0.performClick();
				radio_button1.setChecked(false);
				break;
			case 2:
				radio_button1.performClick();
				radio_button0.setChecked(false);
				break;
			case 3:
				radio_button1.setChecked(false);
				radio_button0.setChecked(false);
				break;
			case 4:
				radio_button1.setChecked(false);
				radio_button0.setChecked(false);
				break;
		}

	}
	
	
	@SuppressWarnings("deprecation")
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		//显示教程
		callowLayout();
		// The bar height is read here rather than in onCreate because it is still 0 before layout;
		// both slide animations are rebuilt on every focus change with the current height.
		radioderGroup_height = radioderGroup.getHeight();
		animBottomIn = new TranslateAnimation(0, 0, radioderGroup_height, 0);
		animBottomIn.setDuration(300);
		animBottomOut = new TranslateAnimation(0, 0, 0, radioderGroup_height);
		animBottomOut.setDuration(300);
		animBottomIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				radioderGroup.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		animBottomOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				radioderGroup.setVisibility(View.GONE);
			}
		});
		
		
				//最后一次日期
				Calendar c = Calendar.getInstance();
				// Cache cleanup runs at most once every seven days. The stored month and day are
				// placed in the current year, moved back one year if that lands after today, and
				// then given 7 more days. With a stored 28 Dec and today 3 Jan, the date becomes
				// last year's 28 Dec, plus 7 gives 4 Jan, which is after today, so nothing is
				// cleared; on 4 Jan the files are cleared.
				int cmonth = c.get(Calendar.MONTH) + 1;
				int cday = c.get(Calendar.DAY_OF_MONTH);
				SharedPreferences date = getSharedPreferences("date", Context.MODE_PRIVATE);
				int old_month = date.getInt("month", 0);
				int old_day = date.getInt("day", 0);
				
				String romPath = ""+this.getCacheDir();
				
				final File romFile=new File(romPath);
				
				// 上次清理的日期(今年, 在今天之后的是去年的), 7天后再清理
				Calendar last = (Calendar) c.clone();
				last.set(Calendar.MONTH, old_month - 1);
				last.set(Calendar.DAY_OF_MONTH, old_day);
				if (last.after(c)) {
					last.add(Calendar.YEAR, -1);
				}
				last.add(Calendar.DAY_OF_MONTH, 7);
				if(old_month != 0 && !last.after(c)) {
					// Both branches delete only the direct children of the cache directory;
					// File.delete fails on a non-empty subdirectory, so nested content stays.
					if (Environment.getExternalStorageState()
							.equals(Environment.MEDIA_MOUNTED)) {
						if (romFile.exists() && romFile.isDirectory() && romFile.listFiles().length > 0) {
							File[] files = romFile.listFiles();
								for (int j = 0; j < files.length; j++) {
									files[j].delete();
								}
						}
					} else {
						if (romFile.exists() && romFile.listFiles().length > 0) {
							File[] files = romFile.listFiles();
								for (int j = 0; j < files.length; j++) {
									files[j].delete();
								}
						}
					}
					// The date is saved only after a cleanup, or on first run when month is 0, so
					// the seven-day window always counts from the last actual cleanup.
					date.edit().putInt("month", cmonth).commit();
					date.edit().putInt("day", cday).commit();
				} else if(old_month == 0) { // 第一次运行
					date.edit().putInt("month", cmonth).commit();
					date.edit().putInt("day", cday).commit();
			}	
	}
	
	int radioderGroup_height;
	@Override
	protected void onStop() {
		super.onStop();
		// Cleared whenever the activity leaves the screen; onCreate is the only place in this
		// class that sets it.
		isMainActivity =false;
	}
	
	@Override
	public void onDestroy() {
		isOpenNotification = false;
		// Unregisters the three receivers registered in onCreate and in CmsNewReceiver's
		// constructor, then unbinds the download service from the context it was bound on.
		unregisterReceiver(netChangeReceiver);
		unregisterReceiver(newReceiver);
		unregisterReceiver(accountReceiver);
		getApplicationContext().unbindService(conn);
		
		//释放加载的图片
		if (WaterfallActivity.waterfall_item_list != null
				&& WaterfallActivity.url_list != null) {
			for (int i = 0; i < WaterfallActivity.waterfall_item_list.size(); i++) {
				String pic_path = WaterfallActivity.url_list.get(i);
				Bitmap bitmap = ImageDownloader.imageCache.getBitmapFromCache(pic_path);
				if (bitmap != null && !bitmap.isRecycled())
					imageLoader.recycle(pic_path);
			}
		}
		// 释放缓存
		super.onDestroy();
		CmsImageLoader.getInstance(this).recycleAll();
		smartMenu.recycle();
	}
	
	/**
	 * 2次提示退出应用
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// A back press more than 3000 ms after the previous one only shows the toast and
			// stores the time. A second press inside that window kills the whole process instead
			// of finishing the activity. Returning true means the default back handling never
			// runs.
			if ((System.currentTimeMillis() - mExitTime) > 3000) {
				Toast.makeText(this, " 再按一次退出 姐闷儿", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			return true;
		} else
			return super.dispatchKeyEvent(event);

	}

	public void close()
	{
		// Broadcasts the "ExitApp" action before finishing, for receivers that close on it.
		Intent intent = new Intent();
		intent.setAction("ExitApp");
		sendBroadcast(intent);
		super.finish();
	}
	
	/**
	 * Created on the main thread, so its messages run there. HANDLER_GOLDVIEW_TYPE comes from the
	 * timer task; message 2 comes from the forced-update dialog and carries the UpdateAppInfo.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(final Message msg)
		{
			
			//释放掉落效果视图
			if(msg.what == HANDLER_GOLDVIEW_TYPE && gView != null){
				gView.release();
				gView = null;
			}
			
			if (msg.what == 2)
			{
				updateInfo = (UpdateAppInfo) msg.obj;
				xh_count = 0;
				xh_pDialog = new ProgressDialog(MainActivity.this);
				xh_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				xh_pDialog.setTitle("更新提示");
				xh_pDialog.setMessage(updateInfo.getDescription());
				xh_pDialog.setIndeterminate(false);
				xh_pDialog.setProgress(100);
				xh_pDialog.setCancelable(false);
				xh_pDialog.show();
				new Thread(){
					public void run() {
						try {
							// Same path pattern as DownLoadApk (download dir + package name +
							// version code + ".apk"), so the thread polls the file that the
							// download task writes.
							file = new File(DirectoryUtil.getDownloadApkDir() + getPackageName() + updateInfo.getVersion_code() + ".apk");
				        	try {
								if(file != null){
								 size = (int) file.length();//已经下载好的大小
								}
							} catch(Exception e) {
								e.printStackTrace();
							}
							int app_size = (int) updateInfo.getSize();//原始文件大小
					        // Guards the percentage division below when the server reports size 0.
					        if(app_size == 0){
					        	app_size = 1;
					        }
							DownloadTask task = FileDownloadTaskManager.getInstance().get(getPackageName());
							// 下载结束(完成、失败)或没有下载任务时不再等待
							while(size < updateInfo.getSize() && task != null && !task.isFinish){
								Thread.sleep(200);
								xh_pDialog.setProgress(percent);
								file = new File(DirectoryUtil.getDownloadApkDir() + getPackageName() + updateInfo.getVersion_code() + ".apk");
								size = (int) file.length();//已经下载好的大小
								percent = ((size*100)/app_size);
							}
							// After the loop the installer starts only if FileUtils accepts the
							// file as an installable APK for this package; any exception only
							// dismisses the dialog.
							xh_pDialog.cancel();
							if(FileUtils.apkFileIsCanInstall(MainActivity.this, file, getPackageName())){
				        		FileUtils.goInstallApk(file.getAbsolutePath(), MainActivity.this);
				        	}
						}catch (Exception e) {
							xh_pDialog.cancel();
						}
					};
				}.start();
			}
		}
	};
	
	/**
	 * Runs off the main thread. It builds the update request from device parameters, signs it, and
	 * sends it with HTTP_CHECK_UPDATE; the reply arrives in requestFinishOK.
	 */
	private class CheckVersionTask implements Runnable{
		public void run() {
			try{
				if(NetUtil.hasNetwork(MainActivity.this))
				{
					//非阻塞方式获取版本更新
					RequestVo vo = new RequestVo();
					vo.context = MainActivity.this;
					vo.requestUrl = R.string.app_update_url;
					vo.jsonParser = new AppUpdateParser();
					vo.requestDataMap = new HashMap<>();

					NewParamsInfo paramssinfo = CommonUtil.getNewParamsInfo(MainActivity.this);
					String appPackageName = getPackageName();
					vo.requestDataMap.put("package_name", appPackageName);
					vo.requestDataMap.put("channel_id", getChannel());
					vo.requestDataMap.put("brand", paramssinfo.getBrand());
					vo.requestDataMap.put("model", paramssinfo.getModel());
					vo.requestDataMap.put("os_version", paramssinfo.getOs_version());
					vo.requestDataMap.put("app_version", paramssinfo.getApp_version());
					vo.requestDataMap.put("app_code", paramssinfo.getApp_code() + "");
					
					//获取签名
					String signSource = appPackageName + getChannel() + paramssinfo.getBrand() + paramssinfo.getModel()
							+ paramssinfo.getOs_version() + paramssinfo.getApp_version() + paramssinfo.getApp_code();
					try {
						vo.sign = SignUtil.sign(URLEncoder.encode(signSource,"UTF-8"), 2);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					sendRequest(HTTP_CHECK_UPDATE, vo);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * HTTP请求服务器完成处理
	 */
	@Override
	public void requestFinishOK(final Message msg) {
		// msg.arg1 carries the request code that was passed to sendRequest.
		switch (msg.arg1) {
		//检查更新App
		case HTTP_CHECK_UPDATE:
			final UpdateAppInfo updateInfo = (UpdateAppInfo) msg.obj;
			// Acts only when the server's version code is greater than the installed one.
			if (updateInfo.getVersion_code() > getAppVersionCode(this))
			{
				final Message upgradeMsg = new Message();
				// With force equal to 1 the user must either upgrade or close this screen: the
				// negative button finishes the activity, and the positive one queues the download
				// and posts message 2 to handler for the progress dialog. Other values show the
				// optional dialog, which receives iService.
				if (updateInfo.getForce() == 1)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setTitle("姐闷儿更新提示");
					builder.setMessage(updateInfo.getDescription());
					builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					builder.setPositiveButton("现在升级", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							upgradeMsg.what = 2;
							upgradeMsg.obj = updateInfo;
							DownLoadApk(updateInfo);
							handler.sendMessage(upgradeMsg);
						}
					});
					builder.create().show();
				}else{
					CommonUtil.showUpdateDialog(MainActivity.this, updateInfo, iService, (int)updateInfo.getSize());
				}
			}
			break;
			
			case HTTP_DROP_RULE_TYPE:
				// msg.obj holds the raw response text; the "result" string is taken from it and
				// stays "" if parsing fails. The rule row for the current user is inserted when
				// missing and updated otherwise.
				drDao = new DropRuleDao(MainActivity.this);
				dropScoreInfo = drDao.findInfo(CMLoginInfoManager.getIntance().getUserId());
				String result = "";
				try {
					JSONObject jsobj = new JSONObject((String)msg.obj);
					result = jsobj.getString("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				//没有数据则进行添加和数据
				if(dropScoreInfo == null){
					dropScoreInfo = drDao.addInfo(result, CMLoginInfoManager.getIntance().getUserId());
				}else{
					drDao.updateDropScoreInfo(result, CMLoginInfoManager.getIntance().getUserId(),dropScoreInfo);
				}
				//根据最大值和最小值获取随机减少的时间
				if(timer == null){
					timer = new Timer(true);
					Random random = new Random();
					int time = (int) (random.nextFloat() * (dropScoreInfo.getMax_count() - dropScoreInfo.getMin_gap()));
					int timeMinute = dropScoreInfo.getMin_gap() + Math.abs(time);
					Log.d(TAG, "timeer time is: "+ timeMinute);
					timer.schedule(task, DELAY_TIME, 200000000);
				}
				break;
			case HTTP_DROP_ADD_SCROE_TYPE:
				// The reply nests a JSON string under "result" that holds "point"; that point
				// replaces the cached user's point. The remaining drop count is then decreased by
				// one and saved for the user.
				gView.release();
				String pointStr = (String)msg.obj;
				try {
					JSONObject jb = new JSONObject(pointStr);
					JSONObject jsonObject = new JSONObject(jb.getString("result"));
					int point = jsonObject.getInt("point");
					CMLoginInfoManager.getIntance().getCMUserInfo().setPoint(point);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				dropScoreInfo.setCur_count(dropScoreInfo.getCur_count() - 1);
				drDao.updateCurrentCount(CMLoginInfoManager.getIntance().getUserId(), dropScoreInfo.getCur_count());
				break;
		}
	}
	
	
	public void DownLoadApk(UpdateAppInfo updateInfo){
		// Needs a newer version, an SD card, and a download URL. An already-downloaded installable
		// APK is installed directly; otherwise a download is queued through iService unless a task
		// for this package is still running.
		if(updateInfo.getVersion_code() > PackageUtils.getAppVersionCode(this) && DirectoryUtil.isExistSdcard()){
			FileDownloadTaskManager downloaderManager = FileDownloadTaskManager.getInstance();
			if(updateInfo.getDownload_url() != null){
				File file = new File(DirectoryUtil.getDownloadApkDir() + getPackageName() + updateInfo.getVersion_code() + ".apk");
				if(FileUtils.apkFileIsCanInstall(this, file, getPackageName())){
					FileUtils.goInstallApk(file.getAbsolutePath(), this);
				}else{
					DownloadTask downloader = downloaderManager.get(getPackageName());
					if((downloader == null) || (downloader != null && downloader.isFinish)){
						iService.callAddDownloadTask(getPackageName() , updateInfo.getDownload_url(), "姐闷儿"
								, updateInfo.getVersion_code()+"", (int)updateInfo.getSize());
					}
				}
			}
		}
	}

	@Override
	public void requestFail(Message msg) {

	}

	@Override
	public void requestFinishError(Message msg) {

	}

	@Override
	public void requestException(Message msg) {

	}
	
	/**通知Handler加载效果*/
	TimerTask task = new TimerTask(){
		@Override
		public void run() {
			if(dropScoreInfo.getCur_count() > 0 && 
					isProduceGold){
				handler.sendEmptyMessage(HANDLER_GOLDVIEW_TYPE);
			}
		}
	};
	
	
	/**
	 * 登录成功后广播
	 *
	 */
	class AccountReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context,Intent intent) {
			//请求掉落规则
			if(mDropRequestVo == null){
				mDropRequestVo = new RequestVo();
				mDropRequestVo.context = MainActivity.this;
				mDropRequestVo.requestUrl = R.string.drop_rule_url;
				mDropRequestVo.jsonParser = TextParser.getInstance();
				mDropRequestVo.requestDataMap = new HashMap<>();
			}
			mDropRequestVo.requestDataMap.put("uid",CMLoginInfoManager.getIntance().getUserId()+"");
			mDropRequestVo.requestDataMap.put("seid",CMLoginInfoManager.getIntance().getCMUserInfo().getSessionId());
			String sign = CMLoginInfoManager.getIntance().getUserId()+"";
			mDropRequestVo.sign = getAllParamSign(sign ,1);
			sendRequest(HTTP_DROP_RULE_TYPE, mDropRequestVo);
		}
	}
	
	/**
	 * Forwards every touch on the home button to the SmartMenu and consumes it, so the button's
	 * own click handling never runs.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			smartMenu.onTouch(v, event);
			return true;
		}
	};

	public static void rotateHome()
	{
	}

	public static void clearHomeAnimation()
	{

	}

	public static void showBottomBarVisble(View view) {
		// Marks the bar as shown (2) before animating, so repeated calls do nothing. On OS 3 or
		// later it animates translationY back to 0; otherwise a view animation slides from one
		// own-height down to the rest position and keeps the end state through fillAfter.
		if (bottomBarVisble != 2 && !bottomBarAnimating) {
			bottomBarVisble = 2;
			bottomBarAnimating = true;
			if (mCurOsVersion >= 3) {
				ObjectAnimator animatorBottom = ObjectAnimator.ofFloat(radioderGroup, "translationY", 0f);
				animatorBottom.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(
							com.actionbarsherlock.internal.nineoldandroids.animation.Animator arg0) {
					}
					@Override
					public void onAnimationRepeat(
							com.actionbarsherlock.internal.nineoldandroids.animation.Animator arg0) {
						
					}
					@Override
					public void onAnimationEnd(
							com.actionbarsherlock.internal.nineoldandroids.animation.Animator arg0) {
						bottomBarAnimating = false;
					}
					@Override
					public void onAnimationCancel(
							com.actionbarsherlock.internal.nineoldandroids.animation.Animator arg0) {
						
					}
				});
				animatorBottom.setDuration(200);
				animatorBottom.start();
			} else {
				Animation tarnslateAnim;
				tarnslateAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				tarnslateAnim.setDuration(200);
				tarnslateAnim.setFillAfter(true);
				tarnslateAnim.setInterpolator(new LinearInterpolator());
				tarnslateAnim.setAnimationListener(new Animation.AnimationListener() {
					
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
				radioderGroup.startAnimation(tarnslateAnim);
			}
		}
	}

	/**
	 * 设置图片，透明和实图 
	 * @param isTransparent
	 */
	public static void setHomeImage(boolean isTransparent)
	{
		// Switches the home button and its refresh icon between the transparent and the solid
		// drawables; only the solid branch clears isSetHomeDrawable.
		if (isTransparent)
		{
			homeImage.setBackgroundResource(R.drawable.btn_home_transparent_normal);
			ivReflesh.setImageResource(R.drawable.btn_home_reflesh_normal_deep);
		}
		else
		{
			isSetHomeDrawable = false;
			homeImage.setBackgroundResource(R.drawable.btn_home_normal);
			ivReflesh.setImageResource(R.drawable.btn_home_reflesh_normal);
		}	
	}

	public static void hideBottomBarNotVisble(View view) {
		// Marks the bar as hidden (1), then on OS 3 or later animates translationY to the bar's
		// current height; otherwise a view animation moves it from 0 to minus one own-height with
		// fillAfter. bottomBarAnimating blocks overlapping calls.
		if (bottomBarVisble != 1 && !bottomBarAnimating) {
			bottomBarVisble = 1;
			bottomBarAnimating = true;
			if (mCurOsVersion >= 3) {
				float[] heightValues = new float[] { radioderGroup.getHeight() };
				ObjectAnimator animatorBottom = ObjectAnimator.ofFloat(radioderGroup, "translationY", heightValues);
				animatorBottom.addListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(
							com.actionbarsherlock.internal.nineoldandroids.animation.Animator arg0) {
					}
					
					@Override
					public void onAnimationRepeat(
							com.actionbarsherlock.internal.nineoldandroids.animation.Animator arg0) {
					}
					
					@Override
					public void onAnimationEnd(
							com.actionbarsherlock.internal.nineoldandroids.animation.Animator arg0) {
						bottomBarAnimating = false;
					}
					
					@Override
					public void onAnimationCancel(
							com.actionbarsherlock.internal.nineoldandroids.animation.Animator arg0) {
						
					}
				});
				if (animatorBottom != null) {
					animatorBottom.setDuration(200);
					animatorBottom.start();
				}
			} else {
				Animation tarnslateAnim;
				tarnslateAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -1.0f);
				tarnslateAnim.setDuration(200);
				tarnslateAnim.setInterpolator(new LinearInterpolator());
				tarnslateAnim.setFillAfter(true);
				tarnslateAnim.setAnimationListener(new Animation.AnimationListener() {
					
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
				radioderGroup.startAnimation(tarnslateAnim);
			}
		}
	}
	
	/**
	 * 网络切换广播
	 *
	 */
	class ListenNetTypeChangeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Sets networkType to "wifi" only while the Wi-Fi network is connected; in every other
			// case, including a missing Wi-Fi info, it becomes the empty string.
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			SettingsConfig.networkType = wifiInfo != null && NetworkInfo.State.CONNECTED == wifiInfo.getState() ? "wifi" : "";
		}
	}

	@Override
	public void onSelected(int index) {
		Intent _intent = null;
		if(index == 2  ){
			_intent = new Intent(MainActivity.this, MoreActivity.class);
		}else if(index == 1){
			_intent = new Intent(MainActivity.this, CMSWriteActivity.class);
		}else if(index == 0){
			_intent = new Intent(MainActivity.this, GameActionActivityNew.class);
		}
		if (_intent!=null) {
			startActivity(_intent);
		}
	}
	
	public void clickCmsLayout(View v){
	}

	public static void resetCmsRadioDraw(){
	}
	
	public static void resetSisterRadioDraw(){
	}
	
	/**
	 * 姐们刷新
	 */
	private void refleshCms(){
		// Broadcasts the refresh action with extra "reflesh" set to 10, but only when "ONE" is
		// already current; callers must therefore run this before they update mCurrentTag.
		if(mCurrentTag.equals("ONE")){
			Intent intent = new Intent("com.obvevo.recreation.reflesh.cms");
			intent.putExtra("reflesh", 10);
			sendBroadcast(intent);
		}
	}
	
	/**
	 * 妹子刷新
	 */
	private void refleshSister(){
		// Same rule as refleshCms, for tab "TWO" and its own refresh action.
		if(mCurrentTag.equals("TWO")){
			Intent intent = new Intent("com.obvevo.recreation.reflesh.waterfall");
			intent.putExtra("reflesh", 10);
			sendBroadcast(intent);
		}
	}


	/**
	 * 收到有新的Cms广播更新主Tab或者有新的Pic
	 * 
	 */
	class CmsNewReceiver extends BroadcastReceiver{

		/**
		 * Registers itself for both new-content actions on the given activity; whoever constructs
		 * it must unregister it, which onDestroy does.
		 */
		public CmsNewReceiver(Activity context) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.obvevo.recreation.new.cms");
			filter.addAction("com.obvevo.recreation.new.pic");
			context.registerReceiver(this, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both flags are reset on every broadcast, so only the type just received counts as
			// new; the other button keeps its current background until its next touch redraws it.
			isCmsNewly = false;
			isSisterNewly = false;
			if(intent.getAction().equals("com.obvevo.recreation.new.cms")){
				isCmsNewly = true;
				radio_button0.setBackgroundResource(R.drawable.tab_cms_newly_draw);
			}
			if(intent.getAction().equals("com.obvevo.recreation.new.pic")){
				isSisterNewly = true;
				radio_button1.setBackgroundResource(R.drawable.tab_sister_newly_draw);
			}
		}
	}

	private class MyConn implements ServiceConnection{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Publishes the binder as the static iService once the download service connects; a
			// disconnect leaves the field unchanged.
			iService = (IDownloadService) service;
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}
	
	private void vacuumDB(){
		//进行数据库操作线程
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Runs on its own thread. The key joins year, zero-based month and day without
				// separators. The first run stores the key and vacuums; later runs vacuum and
				// store the new key only when it differs, so compaction happens at most once per
				// distinct key.
				VacuumDao vdao = new VacuumDao(MainActivity.this);
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				String sDate = year + "" + month + day;
				String date = vdao.findTime();
				if(date == null){
					vdao.add(sDate);
					//释放数据库占用的内存空间
					vdao.vacuum();
				}else{
					if(!date.equals(sDate)){
						//释放数据库占用的内存空间
						vdao.vacuum();
						vdao.update(sDate);
					}
				}
			}
		}).start();
	}
}
