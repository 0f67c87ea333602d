/*
 * Runs login, registration and anonymous account creation through one process-wide instance: each
 * call builds a signed RequestVo and hands it to a shared ProcessCenter, which reports back
 * through the IRequestFinish callbacks implemented here. When a login or register succeeds, the
 * callbacks store the user in CMLoginInfoManager, save the name and hashed password, run any
 * pending LoginSuccessDoManager action, broadcast success and apply the daily score data, then
 * forward the message to the caller. getInstance must be called with the current Activity first,
 * because the cached Activity and the processor's context are static and are replaced on every
 * call. Every callback resets the auto-login flag and NetUtil.TIME_OUT.
 */
package com.obvevo.recreation.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.obvevo.recreation.CommonProcessCenter;
import com.obvevo.recreation.LoginActivity;
import com.obvevo.recreation.ProcessCenter;
import com.obvevo.recreation.R;
import com.obvevo.recreation.RegisterActivity;
import com.obvevo.recreation.UserInfoActivity;
import com.obvevo.recreation.cminterface.ILoginSuccessDo;
import com.obvevo.recreation.cminterface.IRequestFinish;
import com.obvevo.recreation.entity.CMAccountInfo;
import com.obvevo.recreation.entity.CMUserInfo;
import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.parser.TextParser;
import com.obvevo.recreation.util.CommonUtil;
import com.obvevo.recreation.util.DeviceUtils;
import com.obvevo.recreation.util.FileUtils;
import com.obvevo.recreation.util.MD5;
import com.obvevo.recreation.util.ManifestMetaData;
import com.obvevo.recreation.util.NetUtil;
import com.obvevo.recreation.util.SignUtil;
import com.obvevo.recreation.util.ToastUtil;
import com.obvevo.recreation.util.UserStoreUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户管理
 */
public class AccountManager implements IRequestFinish {
	/**
	 * Request codes passed to sendRequest; the callbacks read them back from msg.arg1 to tell
	 * which request finished.
	 */
	public static final int HTTP_LOGIN = 10000;
	public static final int HTTP_REGISGTER = 10001;
	public static final int HTTP_AUTOCREATE = 10002;// 自动注册账户

	/**
	 * Created once with the first Activity; later calls only replace its context.
	 */
	private static ProcessCenter processer = null;
	private static AccountManager mAccount = null;

	private static Activity mContext = null;// 缓存Activity
	/**
	 * Checked by requestException to suppress the timeout toast and the caller callback; it is
	 * cleared after every exception callback.
	 */
	public static boolean isCancelRequest = false;

	private Intent intent;

	private RequestVo mLoginRequestVo = null;
	private RequestVo mRegisterRequestVo = null;
	/**
	 * Receives the forwarded callbacks; each request overwrites it, so only the caller of the
	 * latest request hears the result.
	 */
	private IRequestFinish mCustomFinish = null;
	/**
	 * Name and password of the latest request, kept so requestFinishOK can save them; the password
	 * is held as its MD5 hash.
	 */
	private String mAccountName = null;
	private String mAccountPwd = null;
	/**
	 * True from autoLogin until the next callback; while set, network failures and timeouts show
	 * the auto-login messages and are not forwarded to the caller.
	 */
	public boolean isPerformAutoLogin = false;

	private boolean isLoginout = false;

	private AccountManager(Activity context) {
		processer = new ProcessCenter(context);
		processer.setFinishProcess(this);
		mContext = context;
	}

	/**
	 * The instance is built only on the first call, but every call replaces the cached Activity
	 * and the processor's context, so toasts, broadcasts and navigation use the most recent
	 * caller's Activity.
	 */
	public static AccountManager getInstance(Activity context) {

		if (mAccount == null) {
			mAccount = new AccountManager(context);
		}

		mContext = context;
		processer.setContext(context);
		return mAccount;
	}

	/**
	 * 
	 * 该account 为用户名，password为密码，登陆以账号为主
	 * */
	public void login(String accountName, String accountPassword,
			CommonProcessCenter customFinish) {

		mAccountName = accountName;
		mAccountPwd = accountPassword;

		String uuid = FileUtils.getInstallId(mContext);

		// 发送登陆请求

		if (mLoginRequestVo == null) {

			// Built once and reused by later logins; each login overwrites the same map keys.
			mLoginRequestVo = new RequestVo();
			mLoginRequestVo.requestUrl = R.string.login_url;
			mLoginRequestVo.requestDataMap = new HashMap<String, String>();
		}

		// Credentials passed in by autoLogin are already the MD5 hash that requestFinishOK saved,
		// so hashing is skipped while the auto-login flag is set; a password typed by the user is
		// hashed here.
		if (!CMLoginInfoManager.getIntance().isAutoLogin()) {
			mAccountPwd = new MD5().getMD5ofStr(mAccountPwd);

		}

		mLoginRequestVo.requestDataMap.put("uuid", uuid);
		mLoginRequestVo.context = customFinish;
		mLoginRequestVo.requestDataMap.put("username", accountName);
		mLoginRequestVo.requestDataMap.put("password", mAccountPwd);
		mLoginRequestVo.requestDataMap.put("ip", DeviceUtils.getLocalIpAddress());
		
		//防止IMEI读取空 
		
		String signStr; 
		// When no IMEI is available, the install id is sent in its place, both in the imei field
		// and in the signature.
		String strImei =  DeviceUtils.getDeviceInfo(customFinish).imei;
		if (strImei != null) {
			mLoginRequestVo.requestDataMap.put("imei",  DeviceUtils.getDeviceInfo(customFinish).imei);
			signStr = strImei;
		}

		else{
			mLoginRequestVo.requestDataMap.put("imei",  uuid);
			signStr  = uuid;
		}

		// The signature input is the IMEI (or install id), the install id, the user name and the
		// hashed password joined with no separators; for example, imei "A", uuid "B", name "c" and
		// hash "d" give "ABcd".
		signStr =  signStr + uuid+accountName+ mAccountPwd;
		mLoginRequestVo.sign = CommonUtil.getAllParamSign(
				signStr, SignUtil.AES_KEY_LOGIN, customFinish);

		mLoginRequestVo.jsonParser = TextParser.getInstance();

		mCustomFinish = customFinish;

		// The result arrives later through the callbacks below, with HTTP_LOGIN in msg.arg1.
		processer.sendRequest(HTTP_LOGIN, mLoginRequestVo, false);

	}

	public void register(String accountName, String accountPassword,
			CommonProcessCenter customFinish) {

		String uuid = FileUtils.getInstallId(mContext);

		// 发送注册请求

		if (mRegisterRequestVo == null) {

			mRegisterRequestVo = new RequestVo();
			mRegisterRequestVo.requestUrl = R.string.register_url;
			mRegisterRequestVo.requestDataMap = new HashMap<String, String>();
		}

		mRegisterRequestVo.requestDataMap.put("uuid", uuid);

		// Unlike login, register always hashes the password, whatever the auto-login flag says.
		mAccountPwd = new MD5().getMD5ofStr(accountPassword);
		mAccountName = accountName;

		// The request context is the cached Activity, while the device info and the signature use
		// the caller's CommonProcessCenter.
		mRegisterRequestVo.context = mContext;
		mRegisterRequestVo.requestDataMap.put("username", accountName);
		mRegisterRequestVo.requestDataMap.put("password", mAccountPwd);
		// The app key and channel come from manifest meta-data and are sent only when registering.
		mRegisterRequestVo.requestDataMap.put("app_key",
				ManifestMetaData.getString(mContext, "MAD_APP_KEY"));
		mRegisterRequestVo.requestDataMap.put("channel_id",
				ManifestMetaData.getString(mContext, "MAD_APP_CHANNEL"));
		mRegisterRequestVo.requestDataMap.put("ip", DeviceUtils.getLocalIpAddress());

		String signStr; 
		String strImei =  DeviceUtils.getDeviceInfo(customFinish).imei;
		if (strImei != null) {
			mRegisterRequestVo.requestDataMap.put("imei",  DeviceUtils.getDeviceInfo(customFinish).imei);
			signStr = strImei;
		}

		else{
			mRegisterRequestVo.requestDataMap.put("imei",  uuid);
			signStr  = uuid;
		}
		
		
		// The signature input is built the same way as in login.
		signStr =  signStr + uuid+accountName+ mAccountPwd;
		mRegisterRequestVo.sign = CommonUtil.getAllParamSign(
				signStr, SignUtil.AES_KEY_LOGIN, customFinish);

		mRegisterRequestVo.jsonParser = TextParser.getInstance();

		mCustomFinish = customFinish;

		processer.sendRequest(HTTP_REGISGTER, mRegisterRequestVo, false);

		// Runs right after sendRequest and does not check the server's answer, so the name goes
		// into the account file whatever the result; a missing file is only logged.
		try {
			FileInputStream readis = customFinish.openFileInput("account.obj");
			LoginActivity.initAccountList(readis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		try {
			// MODE_PRIVATE replaces the file's contents, so initAccountList must read the old list
			// before this open.
			FileOutputStream os = customFinish.openFileOutput("account.obj",
					Context.MODE_PRIVATE);
			LoginActivity.createAccountFile(accountName, os);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 自动生成账号
	 * 
	 */
	public void autoCreate(CommonProcessCenter customFinish) {

		// A fresh random UUID, not the stored install id, identifies the new account, and it is
		// the only signed value.
		String uuid = UUID.randomUUID().toString();

		RequestVo creteRequestVo = new RequestVo();
		creteRequestVo.requestUrl = R.string.autocreate_url;
		creteRequestVo.context = mContext;
		creteRequestVo.requestDataMap = new HashMap<String, String>();
		creteRequestVo.requestDataMap.put("uuid", uuid);
		creteRequestVo.jsonParser = TextParser.getInstance();

		creteRequestVo.sign = CommonUtil.getAllParamSign(uuid, SignUtil.AES_KEY_LOGIN,
				customFinish);

		// Shortens the network timeout to 2000 ms for this request; every callback sets it back to
		// 8000.
		NetUtil.TIME_OUT = 2000;

		mCustomFinish = customFinish;

		processer.sendRequest(HTTP_AUTOCREATE, creteRequestVo, false);
	}

	public void logOut() {
		// setCMUserInfo also marks the user as logged in, so setLogin(false) must come after it.
		CMLoginInfoManager.getIntance().setCMUserInfo(null);
		CMLoginInfoManager.getIntance().setLogin(false);
		intent = new Intent("com.obvevo.recreation.login.logout");
		mContext.sendBroadcast(intent);
		UserInfoActivity.background_bitmap = null;
		UserInfoActivity.photo_bitmap = null;

		// Memory state and the broadcast take effect at once; the stored account in preferences is
		// cleared later on the thread pool.
		ThreadPoolManager.getInstance().addTask(new Thread(new Runnable() {

			@Override
			public void run() {

				// 清掉磁盘文件
				CMAccountInfo info = UserStoreUtil
						.getAccountFrmSharePrefs(mContext);
				// Preferences are cleared only when an account was stored.
				if (info != null) {
					UserStoreUtil.clearSharePresfs(mContext);
				}
			}
		}));
	}

	/**
	 * 设置为自动登陆的状态
	 * 
	 * @param customFinish
	 */
	public void autoLogin(CommonProcessCenter customFinish) {
		// Reads the saved name and hashed password; the global auto-login flag is set even when
		// nothing is stored, and in that case no request is sent.
		CMAccountInfo info = UserStoreUtil.getAccountFrmSharePrefs(customFinish);
		CMLoginInfoManager.getIntance().setAutoLogin(true);
		if (info != null) {
			info.setAutoLogin(true);
			// Set before login so the callbacks for this request use the auto-login messages.
			isPerformAutoLogin = true;
			login(info.getAccountName(), info.getAccountPassword(), customFinish);
		}
	}

	@Override
	public void requestFinishOK(Message msg) {
		// Restores the default timeout that autoCreate may have shortened.
		NetUtil.TIME_OUT = 8000;
		// 登陆成功，这里要对个人信息进行存储
		if (msg.arg1 == HTTP_LOGIN || msg.arg1 == HTTP_REGISGTER) {
			// Only login and register responses carry user data; an auto-create success skips this
			// block and is only forwarded.
			CMUserInfo mUserInfo = UserStoreUtil.parseJsonToUserInfo((String) msg.obj);

			CMLoginInfoManager.getIntance().setCMUserInfo(mUserInfo);
			CMLoginInfoManager.getIntance().setLogin(true);
			// Saves the credentials of the request that just finished; the password is the MD5
			// hash, which autoLogin later sends without hashing it again.
			UserStoreUtil.saveAccountToFile(mAccountName, mAccountPwd, mContext);

			// 注册上面三个值
			CMAccountInfo info = new CMAccountInfo();
			info.setAccountName(mAccountName);
			info.setAccountPassword(mAccountPwd);
			info.setSex(mUserInfo.getSex());
			info.setHead(mUserInfo.getHead());
			UserStoreUtil.saveAcountToSharePrefs(mContext, info);
			// 这里会在LoginSuccessDoManager使用之前调用
			if (LoginSuccessDoManager.getInstance().getLoginSuccessDo() != null) {
				LoginSuccessDoManager.getInstance().getLoginSuccessDo()
						.continueDoBeforeLogin();
				LoginSuccessDoManager.getInstance().setLoginSuccessDo(null);
			}
			intent = new Intent("com.obvevo.recreation.login.success");
			mContext.sendBroadcast(intent);

			// 处理每日获得积分的问题
			processEveryGetScore((String) msg.obj);
		}

		// Forwarded for every request type, after the shared handling above.
		if (mCustomFinish != null) {
			mCustomFinish.requestFinishOK(msg);
		}

		isPerformAutoLogin = false;

	}

	@Override
	public void requestFinishError(Message msg) {
		// Auto-create errors show no toast, but the caller still gets the error callback.
		if (msg.arg1 != HTTP_AUTOCREATE) {
			processer.toast(processer.filterError((String) msg.obj));
		}
		// 失败后，继续执行调用方的错误回调
		mCustomFinish.requestFinishError(msg);

		NetUtil.TIME_OUT = 8000;

		isPerformAutoLogin = false;

	}

	@Override
	public void requestFail(Message msg) {
		// 继续回调
		if (msg.arg1 != HTTP_AUTOCREATE) {
			// During auto-login, the auto-login message is shown and the caller is not notified;
			// otherwise the generic toast is shown and the failure is forwarded. Auto-create
			// failures get neither.
			if (isPerformAutoLogin) {
				processer.toast(mContext
						.getString(R.string.cm_auto_login_net_not_str));
			} else {
				processer.toastNetDisconnected();
				mCustomFinish.requestFail(msg);
			}
		}
		NetUtil.TIME_OUT = 8000;


		isPerformAutoLogin = false;
	}

	@Override
	public void requestException(Message msg) {
		// 自动登陆这里进行处理就对了
		if (msg.arg1 != HTTP_AUTOCREATE && !isCancelRequest) {
			// A cancelled request (isCancelRequest) and an auto-create request produce no toast
			// and no callback here.
			if (isPerformAutoLogin) {
				processer.toast(mContext
						.getString(R.string.cm_auto_login_timeout_str));
			} else {
				processer.toastNetTimeOut();
				mCustomFinish.requestException(msg);
			}
		}

		// The cancel flag covers only one exception callback.
		isCancelRequest = false;
		NetUtil.TIME_OUT = 8000;

		isPerformAutoLogin = false;

	}

	/**
	 * 立即完成登陆与注册之前的动作
	 * 
	 * @param immediatelyDoWhenLoginSuccess
	 */
	public void goLogin(ILoginSuccessDo immediatelyDoWhenLoginSuccess) {
		// Stored before the login screen opens, so requestFinishOK can run it once login succeeds.
		LoginSuccessDoManager.getInstance().setLoginSuccessDo(
				immediatelyDoWhenLoginSuccess);

		Intent intent = new Intent(mContext, LoginActivity.class);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.push_up_in,
				R.anim.push_up_out);
	}

	/**
	 * 立即完成登陆与注册之前的动作
	 * 
	 * @param immediatelyDoWhenLoginSuccess
	 */
	public void goRegister(ILoginSuccessDo immediatelyDoWhenLoginSuccess) {
		// Same as goLogin, but opens the register screen with no transition animation.
		LoginSuccessDoManager.getInstance().setLoginSuccessDo(
				immediatelyDoWhenLoginSuccess);

		Intent intent = new Intent(mContext, RegisterActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * Values compared with the is_open and is_get fields of the login response.
	 */
	public static final int EVERYDAY_REWARD_OPEN = 1;
	public static final int EVERYDAY_NOT_GETED = 0;

	/**
	 * {"result": { "is_open": 1 开启, "is_get": 0 当日未获取 1 当日已获取 "continu_count": 当前连续天数
	 * "add_score": 由服务端提供 }, "error_code": 0, "error_msg": "" }
	 */
	public void processEveryGetScore(String data) {

		// 解析这里
		try {
			// The result field is read as text and parsed again; a missing or malformed field
			// throws JSONException, which is only logged and skips the point update.
			JSONObject jsonAll = new JSONObject(data);
			JSONObject result_json = new JSONObject(jsonAll.getString("result"));

			if (result_json == null) {
				return;
			}

			int total_reward = 0; // 领取历史总共积分
			String add_score = null; // 一次性添加的积分
			int reward_day = 0; // 连续领取积分天数

			int leftpoint = 0;//最新剩余积分
			// 每日奖励开启且当日未领取时，读取连续天数和积分
			if (result_json.getInt("is_open") == EVERYDAY_REWARD_OPEN) {
				int is_get = result_json.getInt("is_get");
				if (is_get == EVERYDAY_NOT_GETED) {
					reward_day = result_json.getInt("continu_count");
					add_score = result_json.getString("add_score");
				}
			}

			// These three fields are read whatever is_open says, so a response without them leaves
			// the point balance unchanged.
			total_reward = result_json.getInt("totalpoint");
			int thispoint = result_json.getInt("thispoint");
			leftpoint = result_json.getInt("point");
			
			// The stored balance becomes the server's point value.
			CMLoginInfoManager.getIntance().getCMUserInfo().setPoint(leftpoint);
			//如果没有获取本次积分，这里就不提示了
			if (thispoint != 0) {
				 // A toast with the earned amount appears only when thispoint is non-zero.
				 ToastUtil.showToast(mContext, "获得"+thispoint+"个姐闷儿币",6000);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
