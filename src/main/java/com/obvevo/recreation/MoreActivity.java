/*
 * Drives an account and settings screen. It shows login state, bound phone and email, third-party
 * authorization status, cache size and a data-saving toggle, and it checks for app updates.
 * onCreate builds the views, and onResume and onWindowFocusChanged redraw them from the login
 * manager's current user. Binding a phone or email is a two-step dialog: the first press sends a
 * verification request, the second sends the code, and a successful check chains a bind request.
 * Each network reply comes back through requestFinishOK keyed by its request code. The dialogs and
 * the reply handler share the fields dia_txt, number, phone_number, email_str and txt_ok, so only
 * one binding dialog can be tracked at a time.
 */
package com.obvevo.recreation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvevo.recreation.cminterface.AuthListener;
import com.obvevo.recreation.cminterface.IBindEvent;
import com.obvevo.recreation.cminterface.ILoginSuccessDo;
import com.obvevo.recreation.db.MyCmsDao;
import com.obvevo.recreation.db.SisterImageDao;
import com.obvevo.recreation.db.SisterImageDetailDao;
import com.obvevo.recreation.entity.CMUserInfo;
import com.obvevo.recreation.entity.NewParamsInfo;
import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.entity.UpdateAppInfo;
import com.obvevo.recreation.manager.AccountManager;
import com.obvevo.recreation.manager.CMLoginInfoManager;
import com.obvevo.recreation.parser.AppUpdateParser;
import com.obvevo.recreation.parser.TextParser;
import com.obvevo.recreation.util.AuthUtil;
import com.obvevo.recreation.util.CommonUtil;
import com.obvevo.recreation.util.DataValidate;
import com.obvevo.recreation.util.DialogUtil;
import com.obvevo.recreation.util.EditTextFocusListener;
import com.obvevo.recreation.util.EditTextWatcher;
import com.obvevo.recreation.util.NetUtil;
import com.obvevo.recreation.util.PackageUtils;
import com.obvevo.recreation.util.SettingsConfig;
import com.obvevo.recreation.util.SignUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends requests through the inherited sendRequest and receives results in the overridden request
 * callbacks, where msg.arg1 carries the code that was passed with the request.
 */
public class MoreActivity extends CommonProcessCenter{

	/**
	 * Key used in onCreate to fetch the social service instance whose config holds the Sina SSO
	 * handler.
	 */
	public static final String DESCRIPTOR = "jie_men_er";
	UMSocialService controller = null;
	/**
	 * Stays empty until showUserInfo finds a logged-in user; it is then the uid as text and is
	 * sent with the email check and bind requests.
	 */
	private String uid = "";
	/**
	 * Holds the last text read from the open binding dialog: the address or phone number on the
	 * first step, and the verification code on the second.
	 */
	private String number = "";
	private TextView phone_num;
	private TextView email;
	/**
	 * Y position of the most recent touch-down on the scroller, written by the touch listener in
	 * onCreate.
	 */
	private int mMotionY;
	private int deltaY;
	private View myinfo_lin;
	private View bind_lin;
	private View bottom_lin;
	private View login_lay;
	private View check_version;
	private View clear_apk;
	private View edit_phone;
	private View edit_email;
	private View edit_userinfo;
	private View back;
	private String phone_number;
	private ScrollView scroller;
	private CheckBox checkBox;
	public static final int CITY_REQUEST_CODE = 10001;
	private boolean isMessageNewly;
	private MessageNewReceiver messageNewReceiver;

	/**
	 * Request codes passed to sendRequest and matched against msg.arg1 in requestFinishOK and
	 * requestFinishError. The values must stay distinct so that each reply reaches exactly one
	 * case.
	 */
	public static final int UPDATE_NICK = 700;
	public static final int UPDATE_PHOTO = 701;
	public static final int UPDATE_SEX = 702;
	public static final int UPDATE_CITY = 703;
	public static final int UPDATE_BIRTHDAY = 704;
	public static final int UPDATE_QQ = 705;
	public static final int UPDATE_PHONE_SEND = 706;
	public static final int UPDATE_EMAIL_SEND = 711;
	public static final int UPDATE_PHONE_CHECK = 709;
	public static final int UPDATE_EMAIL_CHECK = 712;
	public static final int UPDATE_PHONE_UPDATE = 710;
	public static final int UPDATE_EMAIL_UPDATE = 713;
	public static final int SUBMIT_FRIND_ID = 714;
	public static final int BIND_EMAIL_SEND = 715;
	public static final int BIND_PHONE_SEND = 716;
	public static final int HTTP_CHECK_UPDATE = 12011;
	private View send_suggest;
	private View login_out;
	private CMUserInfo userInfo;
	/**
	 * Title view of whichever binding dialog was built last. Its text tells EmailOk and phoneOk
	 * which step is current, and its tag keeps the address or number entered on step one.
	 */
	private TextView dia_txt;
	/**
	 * Kept so the cancel button and the BIND_PHONE_SEND reply can dismiss the phone dialog.
	 */
	private Dialog d_phone;
	private Dialog d_email;
	/**
	 * Email address from step one, used by the bind request after the code check succeeds.
	 */
	private String email_str;
	private EditText phone_edit;
	private EditText email_edit;
	private TextView tvCurrAppVersion;
	private View btnRegister;
	private View btnLogin;
	/**
	 * Confirm button of the current dialog. requestFinishOK relabels it after a code has been
	 * sent.
	 */
	private TextView txt_ok;
	private String myAge;
	private View about_us;
	/**
	 * Preferences file holding the data-saving choice under the key "flow" as "on" or "off".
	 */
	private SharedPreferences flow;
    private MyCmsDao myCmsDao;
    private SisterImageDao sisterImageDao;
    private SisterImageDetailDao sisterImageDetailDao;
	private View binding_sina;
	private View binding_tencent;
	private View binding_renren;
	private View binding_qq;
	private TextView sina_text;
	private	TextView tencent_text;
	private	TextView renren_text;
	private	TextView qq_text;
	private	ImageView new_msg_image;
 	/**
 	 * Spinner shown while an update check is in flight. Every response path hides it again.
 	 */
 	private ProgressBar pbarChkVersion;
	private TextView tv_apk_size;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Each MessageNewReceiver registers itself when it is constructed, so the one made here
		// has to be unregistered in onDestroy. The SSO handler set here is the one
		// onActivityResult later forwards to.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_layout);
		myCmsDao = new MyCmsDao(this);
		sisterImageDao = new SisterImageDao(this);
		sisterImageDetailDao = new SisterImageDetailDao(this);
		messageNewReceiver = new MessageNewReceiver(this);
		controller = UMServiceFactory.getUMSocialService(DESCRIPTOR, RequestType.SOCIAL);  //初始化友盟
		controller.getConfig().setSinaSsoHandler(new SinaSsoHandler());  //响应微博SSO授权回调的类，它是从SsoHandler继承而来  
		scroller = (ScrollView) findViewById(R.id.scroller);
		scroller.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Only touch-down is recorded. Returning false leaves the event to the ScrollView,
				// so scrolling still works.
				int y = (int) event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mMotionY = y;
					break;
				}
				return false;
			}
		});
	//显示流量模式
		flow = getSharedPreferences("flow",Context.MODE_PRIVATE);
		// The stored choice is shown again each time this screen is made; clicks change it.
		SettingsConfig.isSaveFlowMode = flow.getString("flow", "off");
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		// Only the exact value "on" checks the box; the default "off" and any other stored value
		// leave it unchecked.
		checkBox.setChecked("on".equals(SettingsConfig.isSaveFlowMode));
		checkBox.setBackgroundResource(checkBox.isChecked() ? R.drawable.checkbox_on : R.drawable.checkbox_off);
		// By the time onClick runs the CheckBox has already toggled itself, so isChecked reports
		// the new state. commit writes the preference before the shared flag and the background
		// are updated.
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkBox.isChecked()){
					flow.edit().putString("flow", "on").commit();
					SettingsConfig.isSaveFlowMode = "on";
					checkBox.setBackgroundResource(R.drawable.checkbox_on);
				}else {
					flow.edit().putString("flow", "off").commit();
					SettingsConfig.isSaveFlowMode = "off";
					checkBox.setBackgroundResource(R.drawable.checkbox_off);
				}
			}
			
		});
		// Must run after setContentView because every lookup in getView reads the inflated layout.
		getView();
		
	}
	
	/**
	 * Looks up the views and attaches listeners. Each clickable row gets its own BtnClickListener,
	 * but the listener keeps no state and dispatches on the clicked view's id.
	 */
	public void getView(){
		phone_num = (TextView) findViewById(R.id.phone_num);
		email = (TextView) findViewById(R.id.email);
		myinfo_lin = findViewById(R.id.myinfo_lin);
		bind_lin = findViewById(R.id.bind_lin);
		bottom_lin = findViewById(R.id.bottom_lin);
		login_lay= findViewById(R.id.login_lay);
		login_lay.setOnClickListener(new BtnClickListener());
		// The title row is not kept in a field; its clicks open the user info screen through
		// BtnClickListener.
		findViewById(R.id.title_lay).setOnClickListener(new BtnClickListener());
		edit_phone = findViewById(R.id.edit_phone);
		edit_phone.setOnClickListener(new BtnClickListener());
		edit_email = findViewById(R.id.edit_email);
		edit_email.setOnClickListener(new BtnClickListener());
		edit_userinfo = findViewById(R.id.edit_userinfo);
		edit_userinfo.setOnClickListener(new BtnClickListener());
		
		tv_apk_size = (TextView) findViewById(R.id.tv_apk_size);
		
		clear_apk  = findViewById(R.id.clear_apk);
		clear_apk.setOnClickListener(new BtnClickListener());
		send_suggest  = findViewById(R.id.send_suggest);
		send_suggest.setOnClickListener(new BtnClickListener());
		login_out = findViewById(R.id.login_out);
		login_out.setOnClickListener(new BtnClickListener());
		btnRegister = findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(new BtnClickListener());
		btnLogin = findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new BtnClickListener());
		check_version = findViewById(R.id.check_version);
		check_version.setOnClickListener(new BtnClickListener());
		about_us = findViewById(R.id.about_us);
		about_us.setOnClickListener(new BtnClickListener());
		back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		binding_sina = findViewById(R.id.binding_sina);
		binding_tencent = findViewById(R.id.binding_tencent);
		binding_renren = findViewById(R.id.binding_renren);
		binding_qq = findViewById(R.id.binding_qq);
		binding_sina.setOnClickListener(new BtnClickListener());
		binding_tencent.setOnClickListener(new BtnClickListener());
		binding_renren.setOnClickListener(new BtnClickListener());
		binding_qq.setOnClickListener(new BtnClickListener());
		sina_text = (TextView)findViewById(R.id.sina_text);
		tencent_text = (TextView)findViewById(R.id.tencent_text);
		renren_text	 = (TextView)findViewById(R.id.renren_text);
		qq_text	= (TextView)findViewById(R.id.qq_text);
		pbarChkVersion = (ProgressBar) findViewById(R.id.pbarChkVersion);
		new_msg_image = (ImageView) findViewById(R.id.new_msg_image);
		// Reads the app version from the shared parameter helper, the same source the request
		// builders use for app_version.
		NewParamsInfo  info = CommonUtil.getNewParamsInfo(MoreActivity.this);
		tvCurrAppVersion = (TextView) findViewById(R.id.tvCurrAppVersion);
		tvCurrAppVersion.setText("当前版本："+info.getApp_version());
	}
	
	// 判断授权按钮的显示状态
	Handler handler = new Handler() {  
	    // Receives what=1 with a platform key ("sina", "tencent", "renren" or "qzone") from the
	    // authorization callbacks. It marks that row as bound and makes it unclickable until
	    // showUserInfo recomputes the rows. Any other key or what value changes nothing.
	    @Override
	    public void handleMessage(Message msg) {  
	    	// Every sender in BtnClickListener sets obj to one of the four keys, so the cast and
	    	// equals calls get a String.
	    	String type = (String) msg.obj;
	    	if(msg.what == 1){
	    		if(type.equals("sina")){
	    			binding_sina.setClickable(false);
	    			sina_text.setText("已绑定");
	    		}else if(type.equals("tencent")){
	    			binding_tencent.setClickable(false);
	    			tencent_text.setText("已绑定"); 
	    		}else if(type.equals("renren")){
	    			binding_renren.setClickable(false);
	    			renren_text.setText("已绑定");
	    		}else if(type.equals("qzone")){
	    			binding_qq.setClickable(false);
	    			qq_text.setText("已绑定");
	    		}
	    	}
	     
	    }  
	}; 
	
	/**
	 * Copies the logged-in user's contact details and authorization status into the views. When
	 * the manager returns no user it does nothing, and uid keeps its previous value.
	 */
	public void showUserInfo(){
		userInfo = CMLoginInfoManager.getIntance().getCMUserInfo();
		if(userInfo != null){
			uid = userInfo.getUid()+"";
			// An empty value and the literal text "null" both count as missing. Only a missing
			// number leaves the row clickable so a phone can be bound; an existing number locks
			// it.
			if(userInfo.getMobile() == null || userInfo.getMobile().equals("") || userInfo.getMobile().equals("null")){
				phone_num.setText("");
				edit_phone.setClickable(true);
			}else{
				phone_num.setText(userInfo.getMobile()+"");
				edit_phone.setClickable(false);
			}
			if(userInfo.getEmail() == null || userInfo.getEmail().equals("") || userInfo.getEmail().equals("null")){
				email.setText("");
				edit_email.setClickable(true);
			}else{
				email.setText(userInfo.getEmail());
				edit_email.setClickable(false);
			}
			
			// Each platform row is clickable only while that platform is not authorized. For
			// example, if only SINA is authorized, the Sina row shows the bound label and ignores
			// clicks while the other three rows stay clickable with blank labels.
			if(AuthUtil.isOauthed(SHARE_MEDIA.SINA,MoreActivity.this)){
    			binding_sina.setClickable(false);
    			sina_text.setText("已绑定");
    		}else{
    			binding_sina.setClickable(true);
    			sina_text.setText("");
    		}
			if(AuthUtil.isOauthed(SHARE_MEDIA.TENCENT,MoreActivity.this)){
    			binding_tencent.setClickable(false);
    			tencent_text.setText("已绑定"); 
    		}else{
    			binding_tencent.setClickable(true);
    			tencent_text.setText("");
    		}
			if(AuthUtil.isOauthed(SHARE_MEDIA.RENREN,MoreActivity.this)){
    			binding_renren.setClickable(false);
    			renren_text.setText("已绑定");
    		}else{
    			binding_renren.setClickable(true);
    			renren_text.setText("");
    		}
			if(AuthUtil.isOauthed(SHARE_MEDIA.QZONE,MoreActivity.this)){
    			binding_qq.setClickable(false);
    			qq_text.setText("已绑定");
    		}else{
    			binding_qq.setClickable(true);
    			qq_text.setText("");
    		}   
		}
	}
	
	/**
	 * Reads the UMENG_CHANNEL manifest meta-data. If the package lookup throws
	 * NameNotFoundException, it returns null, and the request builders then send and sign that
	 * null.
	 */
	public String getChannel(){
		String channel = null;
		try {
			channel =  this.getPackageManager().getApplicationInfo(this.getPackageName(),
					PackageManager.GET_META_DATA).metaData.get("UMENG_CHANNEL").toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channel;
	}
	
	/**
	 * Builds the email dialog and starts it on step one: the title is set to the bind label, which
	 * EmailOk checks. Both the text button and the image submit button call EmailOk, so they act
	 * the same. Input is capped at 30 characters.
	 */
	private void updateEmail() {
		d_email = DialogUtil.getCustomDialog_event(MoreActivity.this, R.layout.gb_edit_user_txt_layout,
				new IBindEvent() {

					@Override
					public void bindEvent(View view) {
						dia_txt = (TextView) view.findViewById(R.id.dia_txt);
						dia_txt.setText("绑定邮箱");
						email_edit = (EditText) view.findViewById(R.id.txt_et);
						email_edit.setText(email.getText().toString());
							LinearLayout text_cancle = (LinearLayout)view.findViewById(R.id.ivCancelInput);
							text_cancle.setVisibility(View.INVISIBLE);
							email_edit.setOnFocusChangeListener(new EditTextFocusListener(email_edit,text_cancle));
						    email_edit.addTextChangedListener(new EditTextWatcher(email_edit,text_cancle));
						InputFilter[] filters = {new InputFilter.LengthFilter(30)};
						email_edit.setFilters(filters);
						txt_ok = (Button) view.findViewById(R.id.txt_ok);
						txt_ok.setText("下一步");
						txt_ok.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								EmailOk();
							}
						});
						ImageView cancel = (ImageView) view.findViewById(R.id.txt_cancel);
						cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								d_email.dismiss();
							}
						});
						ImageView submit = (ImageView) view.findViewById(R.id.txt_submit);
						submit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								EmailOk();
							}
						});
					}
				});
	}

	
	/**
	 * The first condition reduces to "title equals number, or title is not the bind label". After
	 * step one, requestFinishOK sets the title to the entered address, so the next press lands
	 * here. It reads the field as the code and sends UPDATE_EMAIL_CHECK with the value under the
	 * key "code".
	 */
	private void EmailOk() {
		if (dia_txt.getText().equals(number) || !dia_txt.getText().equals(number) &&
			!dia_txt.getText().equals("绑定邮箱")) {
			number = email_edit.getText().toString();
			if (NetUtil.hasNetwork(MoreActivity.this)) {
				DialogUtil.showLoadingDialog(MoreActivity.this, "请稍候");
				sendRequest(UPDATE_EMAIL_CHECK,getEmailRequestVo(R.string.email_check_url,uid,number,"","code"), false);
			}else{
				alert("网络未连接");
			}
		}else if(!dia_txt.getText().equals(number) && dia_txt.getText().equals("绑定邮箱")){
			number = email_edit.getText().toString();
			if (number.equals("")) {
				this.toast("输入不能为空!");
			}else if(!number.equals("") && dia_txt.getText().toString().equals("绑定邮箱") &&
					!DataValidate.isEmail(email_edit.getText().toString())){
				this.toast("请输入正确的邮箱!");
			}else{
				dia_txt.setTag(number);
				email_str = number;
				if (NetUtil.hasNetwork(MoreActivity.this)) {
					DialogUtil.showLoadingDialog(MoreActivity.this, "请稍候");
					sendRequest(UPDATE_EMAIL_SEND,getEmailRequestVo(R.string.email_send_url,uid,number,"","email"), false);
				}else{
					alert("网络未连接");
				}
			}
		}
	}

	/**
	 * Phone version of updateEmail. The dialog starts with the phone bind label as title, the
	 * confirm and submit buttons both call phoneOk, and input is limited to 11 characters.
	 */
	private void updatePhone() {
		d_phone = DialogUtil.getCustomDialog_event(MoreActivity.this, R.layout.gb_edit_user_phone_layout,
				new IBindEvent() {

					@Override
					public void bindEvent(View view) {
						dia_txt = (TextView) view.findViewById(R.id.dia_txt);
						dia_txt.setText("绑定手机");
						phone_edit = (EditText) view.findViewById(R.id.txt_et);
						phone_edit.setText(phone_num.getText().toString());
							LinearLayout text_cancle = (LinearLayout)view.findViewById(R.id.ivCancelInput);
							text_cancle.setVisibility(View.INVISIBLE);
							phone_edit.setOnFocusChangeListener(new EditTextFocusListener(phone_edit,text_cancle));
						    phone_edit.addTextChangedListener(new EditTextWatcher(phone_edit,text_cancle));
						InputFilter[] filters = {new InputFilter.LengthFilter(11)};
						phone_edit.setFilters(filters);
						txt_ok = (Button) view.findViewById(R.id.txt_ok);
						txt_ok.setText("下一步");
						txt_ok.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								phoneOk();
							}
						});
						ImageView cancel = (ImageView) view.findViewById(R.id.txt_cancel);
						cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								d_phone.dismiss();
							}
						});
						ImageView submit = (ImageView) view.findViewById(R.id.txt_submit);
						submit.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								phoneOk();
							}
						});
					}
				});
	}

	/**
	 * Same two-step test as EmailOk. On the second press the title holds the phone number restored
	 * from the tag, so the check request sends that number together with the typed code. It relies
	 * on userInfo having been loaded by showUserInfo.
	 */
	private void phoneOk() {
		if (dia_txt.getText().equals(number) || !dia_txt.getText().equals(number) &&
			!dia_txt.getText().equals("绑定手机")) {
			number = phone_edit.getText().toString();
			if (NetUtil.hasNetwork(MoreActivity.this)) {
				DialogUtil.showLoadingDialog(MoreActivity.this, "请稍候");
				sendRequest(UPDATE_PHONE_CHECK,getRequestVo_phoneCode(R.string.phone_check_url,dia_txt.getText().toString(),number,userInfo.getSessionId(),"phone"), false);
			}else{
				alert("网络未连接");
			}
		}else if(!dia_txt.getText().equals(number) && dia_txt.getText().equals("绑定手机")){
			number = phone_edit.getText().toString();
			if (number.equals("")) {
				this.toast("输入不能为空!");
			}else if(!number.equals("") && dia_txt.getText().toString().equals("绑定手机") &&
					!DataValidate.strLengIsInRange(number, 11,11)){
				this.toast("请输入正确的手机号!");
			}else{
				dia_txt.setTag(number);
				// phone_number keeps the step-one number, because number is overwritten with the
				// code on step two and the later bind request still needs the phone.
				phone_number = number;
				if (NetUtil.hasNetwork(MoreActivity.this)) {
					DialogUtil.showLoadingDialog(MoreActivity.this, "请稍候");
					sendRequest(UPDATE_PHONE_SEND,getRequestVo(R.string.phone_send_url,number,userInfo.getSessionId(),"phone"), false);
				}else{
					alert("网络未连接");
				}
			}
		}
	}
	
	/**
	 * Builds a signed request that carries one user value under the key edit_type plus session,
	 * app key, channel and device fields. The signature input concatenates trimmed seid, trimmed
	 * value, app key, channel, brand, model, OS version, app version and app code in that order,
	 * then URL-encodes it as UTF-8 and signs it in mode 0. Example: seid " s " and value "138"
	 * start the string with "s138".
	 */
	public RequestVo getRequestVo(int url,String edit_text,String seid,String edit_type){
		RequestVo request = new RequestVo();
		request.context = MoreActivity.this;
		request.requestUrl = url;
		HashMap<String, String> params = new HashMap<String, String>();
		NewParamsInfo paramssinfo = CommonUtil.getNewParamsInfo(MoreActivity.this);
		params.put("seid_str", seid);
		params.put(edit_type, edit_text);
		params.put("app_key", getApp_key());
		params.put("channel_id", getChannel());	
		params.put("brand",paramssinfo.getBrand());
		params.put("model", paramssinfo.getModel());
		params.put("os_version", paramssinfo.getOs_version());
		params.put("app_version", paramssinfo.getApp_version());
		params.put("app_code", paramssinfo.getApp_code() + "");
		request.requestDataMap = params;
		String s = seid.trim() +edit_text.trim()+ getApp_key()+getChannel()+paramssinfo.getBrand()
				+ paramssinfo.getModel()+ paramssinfo.getOs_version()+paramssinfo.getApp_version()+paramssinfo.getApp_code();
		try {
			// UTF-8 is a charset every Java platform must support, so the catch does not run in
			// practice and sign is always set here.
			String encoded = URLEncoder.encode(s, "UTF-8");
			request.sign = SignUtil.sign(encoded,0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		request.jsonParser = new TextParser();
		return request;
	}
	
	/**
	 * Sent with the value under edit_type ("email" on step one, "code" on step two). Only uid and
	 * the value are signed, in mode 0 through the inherited getAllParamSign. The seid argument is
	 * sent as a parameter but is left out of the signature.
	 */
	public RequestVo getEmailRequestVo(int url,String uid,String edit,String seid,String edit_type){
        RequestVo request = new RequestVo();
        request.context = MoreActivity.this;
        request.requestUrl = url;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid",uid);
        params.put("seid", seid);
        params.put(edit_type, edit);
        request.requestDataMap = params;
        String signStr = uid + edit;
        request.sign = getAllParamSign(signStr, 0);
        request.jsonParser = new TextParser();
        return request;
    }
	
	/**
	 * Final email bind request. It signs seid followed by the email in mode 2, and the parameter
	 * names match what is signed.
	 */
	public RequestVo getRequestVo_bindemail(int url,String uid,String email,String seid){
		RequestVo request = new RequestVo();
		request.context = MoreActivity.this;
		request.requestUrl = url;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("seid_str", seid);
		params.put("email",email);
		request.requestDataMap = params;
		String signStr = seid + email;
		request.sign = getAllParamSign(signStr, 2);
		request.jsonParser = new TextParser();
		return request;
	}
	
	/**
	 * Final phone bind request. It signs trimmed uid followed by trimmed phone in mode 2. Note the
	 * argument order is phone, uid, seid.
	 */
	public RequestVo getRequestVo_bindphone(int url,String phone,String uid,String seid){
		RequestVo request = new RequestVo();
		request.context = MoreActivity.this;
		request.requestUrl = url;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("seid", seid);
		params.put("phone",phone);
		request.requestDataMap = params;
		String signStr = uid.trim() + phone.trim();
		request.sign = getAllParamSign(signStr, 2);
		request.jsonParser = new TextParser();
		return request;
	}
	
	/**
	 * Code-check request. Only when edit_type is "phone" are the bound number and the code added,
	 * under "phone" and "code". The signature always includes seid, bind_text and edit_text, in
	 * that order, ahead of the same app and device fields as getRequestVo.
	 */
	public RequestVo getRequestVo_phoneCode(int url,String bind_text,String edit_text,String seid,String edit_type){
		NewParamsInfo paramssinfo;
		RequestVo request = new RequestVo();
		request.context = MoreActivity.this;
		request.requestUrl = url;
		HashMap<String, String> params = new HashMap<String, String>();
		paramssinfo = CommonUtil.getNewParamsInfo(MoreActivity.this);
		if(edit_type.equals("phone")){
			params.put(edit_type, bind_text);
			params.put("code", edit_text);
		}
		params.put("seid_str", seid);
		params.put("app_key", getApp_key());
		params.put("channel_id", getChannel());
		params.put("brand",paramssinfo.getBrand());
		params.put("model", paramssinfo.getModel());
		params.put("os_version", paramssinfo.getOs_version());
		params.put("app_version", paramssinfo.getApp_version());
		params.put("app_code", paramssinfo.getApp_code()+"");
		request.requestDataMap = params;
		String s =  seid.trim()+bind_text.trim()+edit_text.trim()+getApp_key()+getChannel()+paramssinfo.getBrand()
				+ paramssinfo.getModel()+ paramssinfo.getOs_version()+paramssinfo.getApp_version()+paramssinfo.getApp_code();
		try {
			String encoded = URLEncoder.encode(s, "UTF-8");
			request.sign = SignUtil.sign(encoded,0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		request.jsonParser = new TextParser();
		return request;
	}
	
	/**
	 * Reads the MAD_APP_KEY manifest meta-data, or returns null if the package lookup fails. It is
	 * called again at each use, both for the parameter map and for the signature string.
	 */
	public String getApp_key(){
		String appKey = null;
		try {
			appKey =  this.getPackageManager().getApplicationInfo(this.getPackageName(),
					PackageManager.GET_META_DATA).metaData.get("MAD_APP_KEY").toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appKey;
	}
	
	@Override
	public void requestException(Message msg) {
		// Re-enables the version check controls and closes the loading dialog, so both an update
		// check and a binding request recover from an exception.
		super.requestException(msg);
		check_version.setEnabled(true);
		pbarChkVersion.setVisibility(View.GONE);
		DialogUtil.closeLoadingDialog();
	}
	
	@Override
	public void requestFail(Message msg) {
		// Restores only the version check button and spinner.
		check_version.setEnabled(true);
		pbarChkVersion.setVisibility(View.GONE);
	}
	
	@Override
	public void requestFinishOK(Message msg) {
		// Every successful reply first closes the loading dialog opened by EmailOk or phoneOk.
		// thispoint starts at 0, so the bind toasts report 0 if the reward JSON cannot be parsed.
		DialogUtil.closeLoadingDialog();
		int thispoint = 0;
		switch (msg.arg1) {
		case UPDATE_PHONE_SEND:
			// Putting the step-one number back as the title is what switches phoneOk to the code
			// step on the next press. The field is cleared so the code can be typed in.
			dia_txt.setText(dia_txt.getTag().toString());
			phone_edit.setText("");
			phone_edit.setHint("请输入验证码");
			txt_ok.setText("确定");
			break;
		case UPDATE_PHONE_CHECK:
			// A passed code check immediately triggers the bind request, using phone_number saved
			// on step one rather than the code now held in number.
			sendRequest(BIND_PHONE_SEND,getRequestVo_bindphone(R.string.phone_bind_url, phone_number,userInfo.getUid()+"",userInfo.getSessionId()), false);
			break;
		case UPDATE_EMAIL_SEND:
			dia_txt.setText(dia_txt.getTag().toString());
			email_edit.setText("");
			email_edit.setHint("请输入验证码");
			txt_ok.setText("确定");
			break;
		case UPDATE_EMAIL_CHECK:
			sendRequest(BIND_EMAIL_SEND,getRequestVo_bindemail(R.string.email_bind_url, uid,email_str,userInfo.getSessionId()), false);
			break;
		case BIND_EMAIL_SEND:
				userInfo.setEmail(dia_txt.getTag().toString());
				email.setText((String)dia_txt.getTag());
				String jsonStr = (String) msg.obj;
				try {
					// The "result" field holds a JSON object encoded as a string, so it is parsed
					// a second time. Example: totalpoint 100 and thispoint 10 store 110 points and
					// show 10 in the toast.
					String result_str = new JSONObject(jsonStr).getString("result");
					JSONObject result_json = new JSONObject(result_str);
					int totalpoint = result_json.getInt("totalpoint");
					thispoint = result_json.getInt("thispoint");
					userInfo.setPoint(totalpoint+thispoint);
					toast("");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				toast("绑定成功获得"+thispoint+"个姐闷儿币");
				d_email.dismiss();
			break;
		case BIND_PHONE_SEND:
				// The tag still holds the step-one number, which becomes the user's mobile and the
				// shown text before the reply is parsed.
				userInfo.setMobile(dia_txt.getTag().toString());
				phone_num.setText((String)dia_txt.getTag());
				String jsonStr1 = (String) msg.obj;
				try {
					String result_str = new JSONObject(jsonStr1).getString("result");
					JSONObject result_json = new JSONObject(result_str);
					int totalpoint = result_json.getInt("totalpoint");
					thispoint = result_json.getInt("thispoint");
					userInfo.setPoint(totalpoint+thispoint);
					toast("");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				toast("绑定成功获得"+thispoint+"个姐闷儿币");
				d_phone.dismiss();
			break;
		case HTTP_CHECK_UPDATE:
			//检测更新
			check_version.setEnabled(true);
			pbarChkVersion.setVisibility(View.GONE);
			UpdateAppInfo updateAppInfo = (UpdateAppInfo)msg.obj;
			// An update is offered only when the server version code is strictly greater than the
			// installed one. Equal or lower codes get the up-to-date toast.
			if(updateAppInfo.getVersion_code() > PackageUtils.getAppVersionCode(this)){
				CommonUtil.showUpdateDialog(this, updateAppInfo, CMSActivity.iService,(int)updateAppInfo.getSize());
			}else
				this.toast("您的版本是最新版,无需更新！");
			break;
		}
	}
	
	@Override
	public void requestFinishError(Message msg) {
		// Closes the loading dialog and restores the check controls for any request code. A failed
		// update check is reported as up to date, while other errors go through ProcessCenter's
		// error filter before being shown.
		DialogUtil.closeLoadingDialog();
		check_version.setEnabled(true);
		pbarChkVersion.setVisibility(View.GONE);
		if(msg.arg1 == HTTP_CHECK_UPDATE){
			toast("您的版本是最新版,无需更新！");
		}else{
			ProcessCenter processer = new ProcessCenter(this);
			processer.setFinishProcess(this);
			processer.alert(processer.filterError((String) msg.obj));
		}
	}
	
	/**
	 * Shared click handler that dispatches on view id. Unknown ids fall through without action.
	 */
	class BtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_lay:
					Intent intent = new Intent(MoreActivity.this,UserInfoActivity.class);
					intent.putExtra("myAge", myAge);
					startActivity(intent);
				break;
			case R.id.btnRegister://注册
				Intent registerIntent = new Intent(MoreActivity.this,RegisterActivity.class);
				startActivity(registerIntent);
				break;
			case R.id.btnLogin:
				// Passing null means nothing extra runs once login finishes.
				AccountManager.getInstance(MoreActivity.this).goLogin(null);
				break;
			case R.id.edit_userinfo:
				if(CMLoginInfoManager.getIntance().isLogin()){
					Intent userinfo = new Intent(MoreActivity.this,EditUserInfoActivity.class);
					startActivity(userinfo);
				}else{
					// When logged out, the callback opens the edit screen after login, so one tap
					// leads to the same screen either way.
					AccountManager.getInstance(MoreActivity.this).goLogin(new ILoginSuccessDo() {
						@Override
						public void continueDoBeforeLogin() {
							Intent userinfo = new Intent(MoreActivity.this,EditUserInfoActivity.class);
							startActivity(userinfo);
						}
					});
				}
				break;
			case R.id.binding_sina:
				// The success callback does not touch views directly. It posts a message to
				// handler, so the row update runs on the thread that owns handler, the main thread
				// where the activity was created.
				AuthUtil.auth(SHARE_MEDIA.SINA, MoreActivity.this, new AuthListener() {
					
					@Override
					public void authSuccess() {
						toast("授权成功");
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = "sina";
						handler.sendMessage(msg);
					}
					
					@Override
					public void authFail() {
						toast("授权失败");
					}
				});
				break;
			case R.id.binding_tencent:
				AuthUtil.auth(SHARE_MEDIA.TENCENT, MoreActivity.this, new AuthListener() {
					
					@Override
					public void authSuccess() {
						toast("授权成功");
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = "tencent";
						handler.sendMessage(msg);
					}
					
					@Override
					public void authFail() {
						toast("授权失败");
					}
				});
				break;
			case R.id.binding_renren:
				AuthUtil.auth(SHARE_MEDIA.RENREN, MoreActivity.this, new AuthListener() {
					
					@Override
					public void authSuccess() {
						toast("授权成功");
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = "renren";
						handler.sendMessage(msg);
					}
					
					@Override
					public void authFail() {
						toast("授权失败");
					}
				});
				break;
			case R.id.binding_qq:
				AuthUtil.auth(SHARE_MEDIA.QZONE, MoreActivity.this, new AuthListener() {
					
					@Override
					public void authSuccess() {
						toast("授权成功");
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = "qzone";
						handler.sendMessage(msg);
					}
					
					@Override
					public void authFail() {
						toast("授权失败");
					}
				});
				break;
			// Binding needs a logged-in user, since phoneOk reads the session from userInfo. When
			// logged out, the dialog opens only after login succeeds.
			case R.id.edit_phone:
				if(CMLoginInfoManager.getIntance().isLogin()){
					updatePhone();
				}else{
					AccountManager.getInstance(MoreActivity.this).goLogin(new ILoginSuccessDo() {
						@Override
						public void continueDoBeforeLogin() {
							updatePhone();
						}
					});
				}
				break;
			case R.id.edit_email:
				if(CMLoginInfoManager.getIntance().isLogin()){
					updateEmail();
				}else{
					AccountManager.getInstance(MoreActivity.this).goLogin(new ILoginSuccessDo() {
						@Override
						public void continueDoBeforeLogin() {
							updateEmail();
						}
					});
				}
				break;
			case R.id.clear_apk:
				Environment.getExternalStorageDirectory().getAbsolutePath();
				// The target is the app's internal cache directory.
				String romPath1 = ""+getCacheDir();
				final File romFile = new File(romPath1);
				AlertDialog.Builder builder1 = new AlertDialog.Builder(MoreActivity.this);
				builder1.setTitle("清除缓存");
				builder1.setMessage("确认清除缓存？");
				builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final ProgressDialog dialog2 = new ProgressDialog(MoreActivity.this);
						dialog2.setMessage("正在清除安装包...");
						dialog2.show();
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							// Both branches delete only the direct entries of the cache directory
							// and show a toast for each one. File.delete does not remove a
							// subdirectory that still has contents. The size label is reset to 0
							// MB whether or not anything was deleted.
							if (!romFile.exists() || romFile.listFiles().length == 0) {
								toast("不存在缓存!");
							}
							if(romFile.exists() && romFile.isDirectory() && romFile.listFiles().length>0){
								File [] files = romFile.listFiles();
								for(int i=0;i<files.length;i++){
									files[i].delete();
									toast("缓存清理完成!");
								}
							}
							MoreActivity.this.tv_apk_size.setText("当前 0 MB");
						}else{
							if(romFile.exists() && romFile.listFiles().length>0){
								File [] files = romFile.listFiles();
								for(int i=0;i<files.length;i++){
									files[i].delete();
									toast("缓存清理完成");
								}
							}else {
								toast("不存在缓存!");
							}
							MoreActivity.this.tv_apk_size.setText("当前 0 MB");
						}
						dialog2.dismiss();
					}
				});
				builder1.create().show();
				break;
			case R.id.send_suggest:
				Intent intent_feedback = new Intent(MoreActivity.this,FeedBackActivity.class);
				startActivity(intent_feedback);
                break;
			case R.id.check_version:
				if(NetUtil.hasNetwork(MoreActivity.this)){
					pbarChkVersion.setVisibility(View.VISIBLE);
					// The request runs on a new thread. The button stays disabled until
					// requestFinishOK, requestFinishError, requestFail or requestException
					// re-enables it, which stops overlapping checks.
					new Thread(new CheckVersionTask()).start();
					check_version.setEnabled(false);
				}else
					alert("网络连接失败");
				break;
			case R.id.about_us:
				Intent iabout = new Intent(MoreActivity.this,AboutActivity.class);
				startActivity(iabout);
				break;
			case R.id.login_out:
				AlertDialog.Builder builder2 = new AlertDialog.Builder(MoreActivity.this);
				builder2.setTitle("注销账号");
				builder2.setMessage("注销账号将退出当前账号,确定？");
				builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs only after the confirm button; the negative button just closes the
						// dialog.
						AccountManager.getInstance(MoreActivity.this).logOut();
					}
				});
				builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder2.create().show();
				break;
			}
		}
	}
	
	/**
	 * 检测版本新
	 * @Class CheckVersionTask
	 */
	private class CheckVersionTask implements Runnable{
		
		@Override
		public void run() {
			try{
				if(NetUtil.hasNetwork(MoreActivity.this)){
					RequestVo vo = new RequestVo();
			        vo.context = MoreActivity.this;
			        vo.requestUrl = R.string.app_update_url;
			        vo.jsonParser = new AppUpdateParser();
			        vo.requestDataMap = new HashMap<String, String>();
				    NewParamsInfo paramssinfo = CommonUtil.getNewParamsInfo(MoreActivity.this);
				    String appPackageName = getPackageName();
				    vo.requestDataMap.put("package_name",appPackageName);
				    vo.requestDataMap.put("channel_id", getChannel());	
					vo.requestDataMap.put("brand",paramssinfo.getBrand());
					vo.requestDataMap.put("model", paramssinfo.getModel());
					vo.requestDataMap.put("os_version", paramssinfo.getOs_version());
					vo.requestDataMap.put("app_version", paramssinfo.getApp_version());
					vo.requestDataMap.put("app_code", paramssinfo.getApp_code() + "");
					String s = appPackageName + getChannel()+paramssinfo.getBrand()
							+ paramssinfo.getModel()+ paramssinfo.getOs_version()+paramssinfo.getApp_version()+paramssinfo.getApp_code();
					try {
						String encoded = URLEncoder.encode(s, "UTF-8");
						vo.sign = SignUtil.sign(encoded,2);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
			        sendRequest(HTTP_CHECK_UPDATE,vo, false);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A logged-in user sees the info, binding and logout sections; otherwise only the login
		// row and the bottom section show. onWindowFocusChanged repeats this.
		if(CMLoginInfoManager.getIntance().isLogin()){
			myinfo_lin.setVisibility(View.VISIBLE);
			bind_lin.setVisibility(View.VISIBLE);
			bottom_lin.setVisibility(View.VISIBLE);
			login_lay.setVisibility(View.GONE);
			login_out.setVisibility(View.VISIBLE);
		}else{
			myinfo_lin.setVisibility(View.GONE);
			bind_lin.setVisibility(View.GONE);
			bottom_lin.setVisibility(View.VISIBLE);
			login_out.setVisibility(View.GONE);
			login_lay.setVisibility(View.VISIBLE);
		}
		String romPath1 = ""+this.getCacheDir();
		File romFile = new File(romPath1);
		int size = 0;
		try {
			// The byte total is divided by 1000 to get KB. Example: 2,560,000 bytes gives 2560,
			// which is at least 1024, so 2560/1024.0 = 2.5 is shown as "2.50 MB". 500,000 bytes
			// shows "500 KB", and anything under 1000 bytes rounds to 0 and shows "0 MB".
			size = (int)(getFileSize(romFile) / 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(size>0 && size<1024){
			tv_apk_size.setText("当前 "+size+" KB");
		}else if(size==0){
			tv_apk_size.setText("当前 0 MB");
		}else{
			// ROUND_HALF_UP at scale 2 rounds the MB figure to two decimals.
			BigDecimal   sizeMb = new BigDecimal(size/1024.0).setScale(2,BigDecimal.ROUND_HALF_UP); 
			tv_apk_size.setText("当前 "+sizeMb+" MB");
		}
		
		// Runs after the visibility update so a user who logged in elsewhere sees fresh contact
		// and binding data.
		showUserInfo();
	}

	@Override
	public void onDestroy() {
		// Balances the registerReceiver call in MessageNewReceiver's constructor, which runs once
		// in onCreate.
		unregisterReceiver(messageNewReceiver);
		super.onDestroy();
	}
	
	/**
	 * 取得文件夹大小
	 */
	public long getFileSize(File f) throws Exception {
		// Recursively adds up the byte lengths of every file under f. If f is not a listable
		// directory, listFiles returns null and the loop throws; onResume catches that and shows 0
		// MB.
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Repeats onResume's layout switch and user refresh whenever focus changes, for example
		// when a login dialog closes without the activity pausing.
		super.onWindowFocusChanged(hasFocus);
		if (CMLoginInfoManager.getIntance().isLogin()) {
			myinfo_lin.setVisibility(View.VISIBLE);
			bind_lin.setVisibility(View.VISIBLE);
			bottom_lin.setVisibility(View.VISIBLE);
			login_lay.setVisibility(View.GONE);
			login_out.setVisibility(View.VISIBLE);
		} else {
			myinfo_lin.setVisibility(View.GONE);
			bind_lin.setVisibility(View.GONE);
			bottom_lin.setVisibility(View.VISIBLE);
			login_out.setVisibility(View.GONE);
			login_lay.setVisibility(View.VISIBLE);
		}
		showUserInfo();
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//新浪微博SSO授权的回调
		if(requestCode == 64132){
			UMSsoHandler sinaSsoHandler = controller.getConfig().getSinaSsoHandler();
			if (sinaSsoHandler != null) {
				sinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}
	
	class MessageNewReceiver extends BroadcastReceiver {
	    /**
	     * Registers itself in the constructor, so creating an instance starts listening at once,
	     * and each instance needs its own unregisterReceiver.
	     */
	    public MessageNewReceiver(Activity context){
	        IntentFilter filter = new IntentFilter();
	        filter.addAction("com.obvevo.recreation.new.msg");
	        context.registerReceiver(this,filter);
	    }
	     
	    @Override
	    public void onReceive(Context context, Intent intent) {

	    	//收到新消息广播时显示提示图标
		    if(intent.getAction().equals("com.obvevo.recreation.new.msg")){
		    	// Only makes the new-message icon visible; nothing in this class hides it again.
		    	new_msg_image.setVisibility(View.VISIBLE);
		    }

	    }
	}

}
