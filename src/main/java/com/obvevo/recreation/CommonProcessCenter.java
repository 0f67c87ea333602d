/*
 * Activity that lays out a side menu with a user header, a write entry and a settings button, and
 * hands request sending, alerts, toasts and error filtering to a ProcessCenter built in the
 * constructor. That ProcessCenter reports results back through this class's IRequestFinish
 * methods. The failure, error and exception callbacks each show a different sidebar message. In
 * onCreate a broadcast receiver is registered for exit, login-success and logout actions; it
 * redraws the header or finishes the activity, and it is unregistered in onDestroy. Analytics
 * hooks run in onResume and onPause.
 */
package com.obvevo.recreation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvevo.recreation.adapter.MenuListAdapter;
import com.obvevo.recreation.cminterface.ICustomRequestVo;
import com.obvevo.recreation.cminterface.ILoadLocal;
import com.obvevo.recreation.cminterface.ILoginSuccessDo;
import com.obvevo.recreation.cminterface.IRequestFinish;
import com.obvevo.recreation.entity.CMUserInfo;
import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.manager.AccountManager;
import com.obvevo.recreation.manager.CMLoginInfoManager;
import com.obvevo.recreation.util.DownlaodImageListener;
import com.obvevo.recreation.util.HeadImageDownloader;
import com.obvevo.recreation.util.StringUtil;
import com.peltaren.mob.track.MobileTracker;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class CommonProcessCenter extends Activity implements IRequestFinish{
	/**
	 * Created in the constructor, before onCreate, so every delegating method below can use it at
	 * any point in the activity's life.
	 */
	private ProcessCenter processer=null;
	protected View menu;
	public View layoutView;
	public View headerView;
	protected MenuListAdapter menuListAdapter;
	private View write_cms_lin;
	private ImageView setting;
	private ImageView photo;
	private TextView is_login_text;
	private TextView login_description;
	private View userinfo_lin;
	private String photo_url;
	private HeadImageDownloader imageLoader;
	private String xingzuo;
	/**
	 * Static, so it is shared by all instances; it is set to 1 once a login-success broadcast has
	 * filled in the header.
	 */
	public static int tag=0;
	public CommonProcessCenter(){
		// Registering this activity as the finish handler is what routes request outcomes to
		// requestFinishOK, requestFail, requestFinishError and requestException below.
		processer=new ProcessCenter(this);
		this.setFinishProcess(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = HeadImageDownloader.getInstance(this);
		// The content view must be set before the findViewById calls that follow, or they find no
		// views.
		setContentView(R.layout.menu_scroll_view);
        menu = findViewById(R.id.menu);
		
		write_cms_lin = findViewById(R.id.write_cms_lin);
		write_cms_lin.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(CommonProcessCenter.this, CMSWriteActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
			}
		});
		
		setting = (ImageView)findViewById(R.id.setting);
		setting.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(CommonProcessCenter.this, MoreActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
			}
		});
		
        photo = (ImageView) findViewById(R.id.head_image);
        is_login_text = (TextView) findViewById(R.id.is_login_text);

        login_description = (TextView) findViewById(R.id.login_description);
        
        /*
		 * 点击用户基本信息位置触发
		 */
        userinfo_lin = findViewById(R.id.userinfo_lin);
        userinfo_lin.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// A logged-in user opens the user info screen; otherwise the login flow starts.
				if (CMLoginInfoManager.getIntance().isLogin()) {
					Intent intent = new Intent(CommonProcessCenter.this, UserInfoActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
				}else {
					// The callback is empty, so after login the header is only refreshed by the
					// login-success broadcast handled in broadcastReceiver.
					AccountManager.getInstance(CommonProcessCenter.this).goLogin(new ILoginSuccessDo() {
						
						public void continueDoBeforeLogin() {
							
						}
					});
				}
			}
		});
        
        IntentFilter filter = new IntentFilter();  
        filter.addAction("ExitApp");//关闭整个应用程序
        filter.addAction("com.obvevo.recreation.login.success");
        filter.addAction("com.obvevo.recreation.login.logout");
		// Paired with unregisterReceiver in onDestroy; both must stay in place together.
		this.registerReceiver(broadcastReceiver, filter);
		MobileTracker.onError(this);
		MobclickAgent.onError(this);
	}
	/**
	 * 发送请求
	 * @param funcBlockMark
	 * @param rv
	 * @param isNew
	 */
	public void sendRequest(int funcBlockMark,RequestVo rv,boolean isNew){
		processer.sendRequest(funcBlockMark, rv, isNew);
	}
	public void sendHttpRequest(int funcBlockMark,ICustomRequestVo rv,int mock){
		// Forwards the custom request object with a fixed third argument of 0.
		processer.sendRequest(funcBlockMark, rv,0);
	}
	/**
	 * 设置完成处理
	 * @param finish
	 */
	private void setFinishProcess(IRequestFinish finish){
		processer.setFinishProcess(finish);
	}
	/**
	 * 设置本地加载
	 * @param local
	 */
	public void setLocal(ILoadLocal local){
		processer.setLocal(local);
	}
	/**
	 * 开始本地加载
	 */
	public void startLoadLocal(int funcBlockMark){
		processer.startLoadLocal(funcBlockMark);
	}
	
	/**
	 * 弹出提示
	 * @param text
	 */
	public void alert(String text){
		processer.alert(text);
	}
	
	/**
	 * 弹出Toast
	 * @param text
	 */
	public void toast(String text){
		processer.toast(text);
	}
	public void showFailSidebarMessage(){
		processer.showSidebarMessage(getString(R.string.jm_error_net_disconnected_str));
	}
	public void showTimeOutSidebarMessage(){
		processer.showSidebarMessage(getString(R.string.jm_error_net_not_available_str));
	}
	public void showErrorSidebarMessage(){
		processer.showSidebarMessage("没有请求到数据");
	}
	/**
	 * Does nothing by default.
	 */
	public void requestFinishOK(Message msg) {
		
	}
	/**
	 * Each failure kind maps to its own message: a failed request uses the disconnected string, an
	 * error uses a fixed text, and an exception uses the not-available string.
	 */
	public void requestFail(Message msg) {
		showFailSidebarMessage();
	}
	public void requestFinishError(Message msg) {
		showErrorSidebarMessage();
	}
	public String getAllParamSign(String apiParam,int signKey) {
		return processer.getAllParamSign(apiParam,signKey);
	}
	public void requestException(Message msg) {
		showTimeOutSidebarMessage();
	}
	/**
	 * 筛选错误信息
	 * @param error
	 * @return
	 */
	public String filterError(String error){
		return processer.filterError(error);
	}
	/**
	 * 弹出错误信息的Toast
	 * @param msg
	 */
	public void toastError(Message msg){
		// msg.obj must be a String, or the cast throws ClassCastException.
		toast(filterError((String)msg.obj));
	}
	/**
	 * 提示网络不可用
	 */
	public void toastNetDisconnected() {
		processer.toastNetDisconnected();
	}

	/**
	 * 提示网络超时
	 */
	public void toastNetTimeOut() {
		processer.toastNetTimeOut();
	}
	@Override
	protected void onResume() {
		MobileTracker.onResume(this);
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobileTracker.onPause(this);
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(broadcastReceiver);
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The user is read fresh on each broadcast, and the login-success branch runs only
			// when it is non-null.
			CMUserInfo user = CMLoginInfoManager.getIntance().getCMUserInfo();
			if (intent.getAction().equals("com.obvevo.recreation.login.success")&&user!=null) {
				Calendar cal = Calendar.getInstance();
				
				String year = StringUtil.getYear(user.getBirthday());
				// Throws NumberFormatException if the year taken from the birthday is not numeric.
				int birthday_year = Integer.parseInt(year);
				int year_now = cal.get(Calendar.YEAR);
				// Age is only the difference of calendar years, so a user whose birthday falls
				// later this year is shown one year older.
				int myAge = year_now-birthday_year;
				
				int sex_id = user.getSex();
				String sex="";
				// Only sex id 1 gets the first label; any other value, including 0, gets the
				// second.
				if (sex_id == 1) {
					sex="男";
				}else {
					sex="女";
				}
				photo_url=user.getHead();
				// Must run before the text at the end of this branch is built, because that text
				// reads the xingzuo field set here.
				setXingZuo(user.getBirthday());
				tag = 1;
				// A bitmap already held by UserInfoActivity is shown directly, which avoids a
				// download.
				if (UserInfoActivity.photo_bitmap !=null) {
					photo.setImageBitmap(UserInfoActivity.photo_bitmap);
				}else {
					setHeadImage(photo_url, photo);
				}
				is_login_text.setText(user.getNickName()+"");
				// A computed age over 100 is shown as 0; for example, a parsed birth year 150
				// years before the current year displays 0.
				if(myAge > 100){
					myAge = 0;
				}
				login_description.setText(xingzuo+" / "+myAge+"岁"+" / "+sex);
			}
			
			if (intent.getAction().equals("com.obvevo.recreation.login.logout")) {
				is_login_text.setText("未登录");
				login_description.setText("登录/注册您的解闷账号");
				// Logout puts back the default login photo and the placeholder texts.
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.gb_action_default_login_photo);
				photo.setBackgroundDrawable(null);
				photo.setImageBitmap(bmp);
			}
			
			if(intent.getAction().equals("ExitApp")){
				// Each registered instance receives the ExitApp broadcast and finishes itself.
				finish();
			}
			
		}
	};
	
	private void setXingZuo(String birthday){
		// Both parses throw NumberFormatException on non-numeric parts of the birthday string.
		int month = Integer.parseInt(StringUtil.getMonth(birthday));
		int day = Integer.parseInt(StringUtil.getDay(birthday));
		// Each month is fully covered by two branches, split at its cutoff day. For example, month
		// 4 with day 25 fails the first test (day 25 > 19) and matches the second (day 25 >= 20).
		// Only a month outside 1 to 12 reaches the final else.
		if ((month == 3 && day >= 21) || (month == 4 && day <= 19)) {
			xingzuo = "白羊座";
		}else if ((month == 4 && day >= 20) || (month == 5 && day <= 20)) {
			xingzuo = "金牛座";
		}else if ((month == 5 && day >= 21) || (month == 6 && day <= 21)) {
			xingzuo = "双子座";
		}else if ((month == 6 && day >= 22) || (month == 7 && day <= 22)) {
			xingzuo = "巨蟹座";
		}else if ((month == 7 && day >= 23) || (month == 8 && day <= 22)) {
			xingzuo = "狮子座";
		}else if ((month == 8 && day >= 23) || (month == 9 && day <= 22)) {
			xingzuo = "处女座";
		}else if ((month == 9 && day >= 23) || (month == 10 && day <= 23)) {
			xingzuo = "天秤座";
		}else if ((month == 10 && day >= 24) || (month == 11 && day <= 22)) {
			xingzuo = "天蝎座";
		}else if ((month == 11 && day >= 23) || (month == 12 && day <= 21)) {
			xingzuo = "射手座";
		}else if ((month == 12 && day >= 22) || (month == 1 && day <= 19)) {
			xingzuo = "魔蝎座";
		}else if ((month == 1 && day >= 20) || (month == 2 && day <= 18)) {
			xingzuo = "水瓶座";
		}else if ((month == 2 && day >= 19) || (month == 3 && day <= 20)) {
			xingzuo = "双鱼座";
		}else {
			xingzuo = "处女座";
		}
	}
	
	private void setHeadImage(String url, ImageView imageView) {
		// The listener works on the photo field, not the imageView argument. beforeDownload shows
		// the default photo with FIT_XY, and afterDownload swaps in the result with CENTER_CROP
		// only when the bitmap is non-null, so a failed download leaves the default photo.
		imageLoader.download(url, imageView,false,0, new DownlaodImageListener(0) {
			
			@Override
			public void beforeDownload() {
				Bitmap bmp = BitmapFactory.decodeResource(CommonProcessCenter.this.getResources(),
						R.drawable.gb_action_default_login_photo);
				photo.setBackgroundDrawable(null);
				photo.setImageBitmap(bmp);
				photo.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			
			@Override
			public void afterDownload(Bitmap b, int formType) {
				if (b != null) {
					photo.setImageBitmap(b);
					photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back closes this activity directly with finish().
		finish();
	}
}
