/*
 * Shows an egg-smashing lottery screen inside a sliding menu and handles the network replies that
 * drive it. onCreate wires the views and sends three requests (draw list, gift grid, winner
 * ticker), and requestFinishOK dispatches their replies by msg.arg1. Tapping an egg while logged
 * in plays a hammer animation over that egg and posts a draw request built from the first entry of
 * lotterise. The draw reply is held back 1500 ms on a worker thread, then passed to handler as
 * what 343, which calls showDialog to hide the hammer, store the new point balance and show the
 * result text. animationDrawable_hammer works as a busy flag: non-null means a draw is running,
 * and HideHammer clears it on a result or on any request failure.
 */
package com.obvevo.recreation;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevo.recreation.SlidingMenuUtil.MenuHorizontalScrollView;
import com.obvevo.recreation.SlidingMenuUtil.SizeCallBackForMenu;
import com.obvevo.recreation.adapter.GridAdapter;
import com.obvevo.recreation.adapter.MenuListAdapter;
import com.obvevo.recreation.cminterface.IBindEvent;
import com.obvevo.recreation.cminterface.ILoginSuccessDo;
import com.obvevo.recreation.entity.CMUserInfo;
import com.obvevo.recreation.entity.DrawLotteryInfo;
import com.obvevo.recreation.entity.GameGiftInfo;
import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.entity.SisterImgInfo;
import com.obvevo.recreation.manager.AccountManager;
import com.obvevo.recreation.manager.CMLoginInfoManager;
import com.obvevo.recreation.parser.DrawLotteryParser;
import com.obvevo.recreation.parser.GameGiftParser;
import com.obvevo.recreation.parser.TextParser;
import com.obvevo.recreation.parser.WinnerParser;
import com.obvevo.recreation.util.DialogUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameActionActivityNew extends CommonProcessCenter{
	
	/**
	 * Draw configurations from the lottery list reply; only index 0 is read for cost and draw_id,
	 * and while the list is empty no draw can start.
	 */
	private List<DrawLotteryInfo> lotterise;
	private ImageView first_img;
	private ImageView second_img;
	private ImageView third_img;
	private ImageView first_hammer;
	private ImageView second_hammer;
	private ImageView third_hammer;
	private ImageView activity_topbg;
	private int window_height;
	private int window_width;
	private TextView score;
	private View score_lin;
	private View egg_bg;
	private View gb_action_layout_new;
	private TextView title;
	private AnimationDrawable animationDrawable = null;  //蛋震动的动画
	/**
	 * Non-null from the moment a hammer starts until HideHammer runs; logged-in taps on an egg are
	 * ignored meanwhile.
	 */
	private AnimationDrawable animationDrawable_hammer = null;  //锤子敲击的动画
	private GridView gridview;
	private View menuBtn;
	private ListView menuList;
	private MenuHorizontalScrollView scrollView;
	private GridAdapter gridadapter;
	List<SisterImgInfo> sister_img;
	private final int HTTP_BTN_LOTTERY_DRAW_TYPE = 4;
	private ImageView back;
	
	private CMUserInfo userInfo;
	private int uid;
	/**
	 * Set to 1 while a lottery list request is outstanding and reset to 0 by its reply or by any
	 * failure callback, so getLottery does not queue a second list request.
	 */
	private int lotteryListPending = 0;
	
	private final int HTTP_GAME_LIST_TYPE = 1;
	private final int HTTP_WINNER_LIST_TYPE = 346;
	public static int sys_image_tag = -1;
	//精彩活动抽签列表
	public static final int HTTP_LOTTERY_LIST_TYPE = 12;
	private TextView horse_race_lamp;
	
	private int tag_1 = 0;
	
	/**
	 * Shared by the menu button and handed to the sliding menu; each tap toggles scrollView's
	 * menu.
	 */
	public View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			scrollView.clickMenuBtn();
		}
	};
	/**
	 * Icon urls of every gift received, kept so onDestroy can recycle each one from GridAdapter's
	 * shared imageLoader.
	 */
	private List<String> url_list = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflaterDl = LayoutInflater.from(this);
		
		scrollView = (MenuHorizontalScrollView) findViewById(R.id.scrollView);
		menuListAdapter = new MenuListAdapter(this,2);
    	menuList = (ListView) findViewById(R.id.menuList);
		menuList.setAdapter(menuListAdapter);
		
		gb_action_layout_new = inflaterDl.inflate(R.layout.gb_action_layout_new, null);
		menuBtn = gb_action_layout_new.findViewById(R.id.menuBtn);
		menuBtn.setOnClickListener(onClickListener);
		
		// initViews receives a transparent placeholder first and the inflated content page second,
		// plus menuList as the menu.
		View leftView = new View(this);
		leftView.setBackgroundColor(Color.TRANSPARENT);
		View [] children = new View[] {leftView, gb_action_layout_new };
		scrollView.initViews(children,new SizeCallBackForMenu(menuBtn),menuList);
		scrollView.setMenuBtn(menuBtn);
		
		horse_race_lamp = (TextView) findViewById(R.id.horse_race_lamp);
		horse_race_lamp.setVisibility(View.GONE);
		
		
		score = (TextView) findViewById(R.id.score);
		first_hammer = (ImageView) findViewById(R.id.first_hammer);
		second_hammer = (ImageView) findViewById(R.id.second_hammer);
		third_hammer = (ImageView) findViewById(R.id.third_hammer);
		score_lin = findViewById(R.id.score_lin);
		title = (TextView) findViewById(R.id.title);
		lotterise = new ArrayList<DrawLotteryInfo>();
		
		
		// Logged-in users see their point balance and guests see the title; for guests userInfo
		// stays null until login completes in DrawLotteryClickListener.
		userInfo = CMLoginInfoManager.getIntance().getCMUserInfo();
		if(userInfo != null){
			uid = userInfo.getUid();
			score_lin.setVisibility(View.VISIBLE);
			title.setVisibility(View.GONE);
		}else{
			score_lin.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);
		}
		
		egg_bg = findViewById(R.id.egg_bg);
		// The egg background must be an AnimationDrawable or this cast throws; the shaking loop
		// starts at once and is never stopped here.
		animationDrawable = (AnimationDrawable)egg_bg.getBackground();
		animationDrawable.start();		
		 
		first_img = (ImageView) findViewById(R.id.first_img);
		second_img = (ImageView) findViewById(R.id.second_img);
		third_img = (ImageView) findViewById(R.id.third_img);

		first_img.setOnClickListener(new DrawLotteryClickListener());
		second_img.setOnClickListener(new DrawLotteryClickListener());
		third_img.setOnClickListener(new DrawLotteryClickListener());

		WindowManager wm = getWindowManager();
		window_width = wm.getDefaultDisplay().getWidth();
		window_height = wm.getDefaultDisplay().getHeight();
		
		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setSelector(new ColorDrawable(0));
		// Three independent requests; their replies come back to requestFinishOK keyed by the type
		// constant each one passes to sendRequest.
		getDrawLotteryList();
		getGameGiftBagList();
		getWinnerList();
		
		
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//每次打开Activity后重新发送登录成功的广播
		if (CMLoginInfoManager.getIntance().isLogin()) {
		    Intent loginSuccIntent = new Intent("com.obvevo.recreation.login.success");
		    sendBroadcast(loginSuccIntent);
		}
		
	}//end onCreate
	
	
	
	
	/**
	 * Refreshes the score text whenever the window regains focus, for example after the result
	 * dialog closes, because showDialog updates userInfo's point but not this TextView.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(userInfo != null){
			score.setText(userInfo.getPoint()+"");
		}
	}

	/**
	 * One listener serves all three eggs. Guests are sent to login, and if a user exists
	 * afterwards the same view continues into getLottery.
	 */
	class DrawLotteryClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			//如果用户没有登录，就去登录
			if (CMLoginInfoManager.getIntance().isLogin()) {
				if(animationDrawable_hammer == null){
					getLottery(v);
				}
			} else {
				AccountManager.getInstance(GameActionActivityNew.this).goLogin(new ILoginSuccessDo(){
					
					public void continueDoBeforeLogin() {
						userInfo = CMLoginInfoManager.getIntance().getCMUserInfo();
						if(userInfo != null){
							uid = userInfo.getUid();
							score_lin.setVisibility(View.VISIBLE);
							title.setVisibility(View.GONE);
							getLottery(v);
						}
					}
				});
			}
		}
		
	}
	
	//执行抽蛋：播放锤子动画并发送抽蛋请求
	private void getLottery(View v) {
		// With no draw configuration loaded yet, the user is asked to wait, and the list is
		// fetched again unless a fetch is already pending.
		if(lotterise.size() > 0){
			DrawLotteryInfo dli = lotterise.get(0);
			if(userInfo != null){
				// Example: a balance of 30 against a cast_score of 50 shows the low-balance toast
				// and sends nothing.
				if(userInfo.getPoint() >= dli.getCast_score()){
					
					// Only the hammer over the tapped egg is shown and animated; each null check
					// keeps an already running hammer from being replaced.
					switch (v.getId()) {
					case R.id.first_img:
						if(animationDrawable_hammer==null){
							first_hammer.setVisibility(View.VISIBLE);
							animationDrawable_hammer = (AnimationDrawable)first_hammer.getBackground();
							animationDrawable_hammer.start();
						}
						break;
					case R.id.second_img:
						if(animationDrawable_hammer==null){
							second_hammer.setVisibility(View.VISIBLE);
							animationDrawable_hammer = (AnimationDrawable)second_hammer.getBackground();
							animationDrawable_hammer.start();
						}
						break;
					case R.id.third_img:
						if(animationDrawable_hammer==null){
							third_hammer.setVisibility(View.VISIBLE);
							animationDrawable_hammer = (AnimationDrawable)third_hammer.getBackground();
							animationDrawable_hammer.start();
						}
						break;
					}
					
						// The reply arrives in requestFinishOK under HTTP_BTN_LOTTERY_DRAW_TYPE,
						// and the hammer keeps playing until HideHammer runs.
						sendRequest(HTTP_BTN_LOTTERY_DRAW_TYPE, getPerformDrawRequestVo(dli),false);
				}else{
					toast("您的姐闷儿币不足");
				}
			}
		}else{
			toast("轻稍后点击");
			if(lotteryListPending == 0){
				getDrawLotteryList();
			}
		}
	}

	//发送获取抽蛋列表的请求，请求数据
	private void getDrawLotteryList() {
		sendRequest(HTTP_LOTTERY_LIST_TYPE, getDrawLotteryRequestVo(),false);
	}

	public RequestVo getDrawLotteryRequestVo() {
		// The pending flag is set here, when the request object is built, rather than when the
		// reply arrives.
		lotteryListPending = 1;
		RequestVo requestVo = new RequestVo();
		requestVo.context = this;
		requestVo.requestUrl = R.string.lottery_list_url;
		Map<String, String> map = new HashMap<String, String>();
		requestVo.requestDataMap = map;
		requestVo.jsonParser = new DrawLotteryParser();
		return requestVo;
	}
	
	//执行抽蛋的请求
	public RequestVo getPerformDrawRequestVo(DrawLotteryInfo dli) {
		RequestVo requestVo = new RequestVo();
		requestVo.context = this;
		requestVo.requestUrl = R.string.draw_do_url;
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid+"");
		map.put("draw_id", dli.getDraw_id()+"");
		// The sign input joins uid and draw_id as decimal text with no separator, e.g. uid 123 and
		// draw_id 45 give "12345".
		String param = ""+uid + dli.getDraw_id();
		requestVo.requestDataMap = map;
		requestVo.sign = getAllParamSign(param, 2);
		requestVo.jsonParser = TextParser.getInstance();
		return requestVo;
	}
	
	
	private void getGameGiftBagList() {
		sendRequest(HTTP_GAME_LIST_TYPE, getRequestVo(),false);
	}

	/**
	 * Sends no parameters; GameGiftParser's list is expected as element 0 of the Object[] reply.
	 */
	public RequestVo getRequestVo() {
		RequestVo requestVo = new RequestVo();
		requestVo.context = this;
		requestVo.requestUrl = R.string.prize_list_url;
		Map<String, String> map = new HashMap<String, String>();
		requestVo.requestDataMap = map;
		requestVo.jsonParser = new GameGiftParser();
		return requestVo;
	}
	
	private void getWinnerList() {
		sendRequest(HTTP_WINNER_LIST_TYPE, getWinnerRequestVo(),false);
	}

	/**
	 * Sends no parameters; WinnerParser's output is read as a String in requestFinishOK and shown
	 * in the ticker.
	 */
	public RequestVo getWinnerRequestVo() {
		RequestVo requestVo = new RequestVo();
		requestVo.context = this;
		requestVo.requestUrl = R.string.Winners_list_url;
		Map<String, String> map = new HashMap<String, String>();
		requestVo.requestDataMap = map;
		requestVo.jsonParser = new WinnerParser();
		return requestVo;
	}

	@Override
	public void requestFinishOK(Message msg) {
		
		// msg.obj holds the parser output: an Object[] for the list parsers and a String for the
		// text and winner parsers.
		switch (msg.arg1) {
		case HTTP_GAME_LIST_TYPE:
				Object[] objects = (Object[])msg.obj;
				List<GameGiftInfo> newGifts = (List<GameGiftInfo>)objects[0];
				// The adapter is created once from the first gift list; later replies only notify
				// the existing adapter.
				if(gridadapter == null){
					gridadapter = new GridAdapter(this);
					gridadapter.setList(newGifts);
					gridview.setAdapter(gridadapter);
				}else{
					gridadapter.notifyDataSetChanged();
				}
				for (int i = 0; i < newGifts.size(); i++) {
					url_list.add(newGifts.get(i).getGift_icon());
				}
				break;
	

		case HTTP_BTN_LOTTERY_DRAW_TYPE:
			String result = (String) msg.obj;
			
			// A worker thread sleeps 1500 ms before posting, so the hammer stays visible that
			// long. handler was created on the main thread, so showDialog runs on the UI thread.
			final Message resultMsg = handler.obtainMessage();
			resultMsg.what = 343;
			resultMsg.obj = result;
			Thread t = new Thread() {
		        public void run() {
		        	try {   
		                Thread.sleep(1500);  
		                handler.sendMessage(resultMsg);  
		            } catch (InterruptedException ex) {  
		                ex.printStackTrace();  
		            } 
		        };
		    };
		    t.start();
			
			break;
			
		case  HTTP_LOTTERY_LIST_TYPE:
			// Clearing the flag lets a later tap fetch again if needed; lotterise is replaced, not
			// appended to.
			lotteryListPending = 0;
			Object[] objs = (Object[]) msg.obj;
			lotterise = (List<DrawLotteryInfo>) objs[0];
			break;
		case HTTP_WINNER_LIST_TYPE:
			String winner_list = (String) msg.obj;
			// horse_race_lamp stays hidden until this reply. setSelected(true) is what lets a
			// TextView with marquee ellipsizing scroll its text.
			horse_race_lamp.setVisibility(View.VISIBLE);
			horse_race_lamp.setSelected(true);
			horse_race_lamp.setText(winner_list);
		}
	}

	
	/**
	 * Created during field initialisation on the main thread, so it uses the main looper; only
	 * what 343 is acted on, and its obj is the draw reply string.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 343) {
				showDialog(msg.obj.toString());
			}
		};
	};
	
	/**
	 * Stops and clears whichever hammer is running, which re-enables taps, and hides all three
	 * hammers without needing to know which one was shown.
	 */
	public void HideHammer(){
		if(animationDrawable_hammer != null){
			animationDrawable_hammer.stop();
			animationDrawable_hammer = null;
		}
		first_hammer.setVisibility(View.INVISIBLE);
		second_hammer.setVisibility(View.INVISIBLE);
		third_hammer.setVisibility(View.INVISIBLE);
	}
	
	Dialog dialog_draw;
	private TextView tvGetScoreDescr;

	/**
	 * Expects the reply's "result" field to be a JSON string that is parsed again and holds
	 * user_point and description; a missing key throws JSONException, which is printed, and no
	 * dialog appears. The point is stored before the isFinishing check, so the cached balance is
	 * updated even when the screen is closing.
	 */
	public void showDialog(String jsonStr) {
		HideHammer();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			JSONObject jsResult = new JSONObject(jsonObj.getString("result"));
			
			int userPoint = jsResult.getInt("user_point");
			userInfo.setPoint(userPoint);
			if (isFinishing()) { // 界面已关闭，不再弹出结果框
				return;
			}
			
			
			
			// The dialog is built once and reused; tvGetScoreDescr is assigned in bindEvent and
			// refilled for every later result.
			if (dialog_draw == null) {
				dialog_draw = DialogUtil.getCustomDialog_event(GameActionActivityNew.this,
						R.layout.gb_action_game_gift_dialog_layout, new IBindEvent() {
	
							@Override
							public void bindEvent(View dialog) {
	
								// 其他控件
								tvGetScoreDescr = (TextView) dialog.findViewById(R.id.tvCode);
								
								View btnCopy = dialog.findViewById(R.id.btnCopy);
								View btnCancel = dialog.findViewById(R.id.btnCancel);
								
								// Both buttons only dismiss the dialog; nothing else follows from
								// either choice.
								btnCopy.setOnClickListener(new View.OnClickListener() {
	
									@Override
									public void onClick(View v) {// 确定按钮
										dialog_draw.dismiss();
									}
								});
								
								btnCancel.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {// 取消按钮
											dialog_draw.dismiss();
										}
								});
								
								
	
								
							}
						});
			}
			
			tvGetScoreDescr.setText(jsResult.getString("description"));
			dialog_draw.show();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	private Bitmap getBitmap(int resources_id) {
	    InputStream is = this.getResources().openRawResource(resources_id);
	    BitmapFactory.Options opt = new BitmapFactory.Options();
	    opt.inPreferredConfig = Bitmap.Config.RGB_565;  
	    opt.inPurgeable = true;
	    opt.inInputShareable = true;
	    Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
	    return bitmap;
	}
	

	

	/**
	 * Every failure path clears the pending flag and the hammer, whichever request failed, so
	 * after a failed draw the eggs accept taps again.
	 */
	@Override
	public void requestException(Message msg) {
		lotteryListPending = 0;
		HideHammer();
	}

	@Override
	public void requestFinishError(Message msg) {
		lotteryListPending = 0;
		
		HideHammer();
	}

	@Override
	public void requestFail(Message msg) {
		lotteryListPending = 0;
		HideHammer();
	}
	

	/**
	 * Releases every recorded gift icon from GridAdapter's static imageLoader after the activity
	 * is torn down.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (int i = 0; i < url_list.size(); i++) {
			GridAdapter.imageLoader.recycle(url_list.get(i));
		}
	}

	/**
	 * When MenuHorizontalScrollView.menuOut is true, Back leaves the app through
	 * CMSActivity.outApp; otherwise it toggles the sliding menu.
	 */
	@Override
	public void onBackPressed() {
		if(MenuHorizontalScrollView.menuOut){
			CMSActivity.outApp(this);
		}else{
			scrollView.clickMenuBtn();
		}
	}
	

}
