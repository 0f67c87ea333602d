/*
 * Runs two repeating background checks for as long as the service lives. CheckCountTask hands a
 * NetThread to the shared thread pool, and that thread posts the stored CMS and topic push times
 * to the new-count URL. handler turns a nonzero cms_count or topic_count in the reply into a
 * broadcast, and NetThread queues the next check two minutes later. PushTask runs PushThread the
 * same way every six minutes against the top-image URL, and pushHandler shows a status-bar
 * notification opening TopImageActivity when the reply flags a push whose id differs from the
 * stored one. The polling flag gates each reschedule, and onDestroy empties both handlers' queues.
 */
package com.obvevo.recreation.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.obvevo.recreation.R;
import com.obvevo.recreation.TopImageActivity;
import com.obvevo.recreation.entity.NewParamsInfo;
import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.manager.ThreadPoolManager;
import com.obvevo.recreation.parser.CmsNewCountParser;
import com.obvevo.recreation.util.CommonUtil;
import com.obvevo.recreation.util.NetUtil;
import com.obvevo.recreation.util.SignUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CmsNewCountService extends Service {
	/**
	 * 1000 * 120 ms = 120,000 ms, so a count check runs every two minutes.
	 */
	private final int timer_time = 1000 * 120;
	/**
	 * This is assigned only when pushHandler shows a notification, and it is null until then. It
	 * is static so that cancleNotification can reach it without a service instance.
	 */
	public static NotificationManager mNotificationManager = null;
	// 轮询已开始：再次 start 不另起一条轮询，onDestroy 后停止
	private volatile boolean polling = false;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Only the first onStart begins the count-check and push cycles. A later start while they
		// are running adds none.
		if (polling) {
			return;
		}
		polling = true;
		handler.post(this.new CheckCountTask());

		// isRead is read only at this first start. If it is already true, only the count checks
		// run for the service's lifetime, because later starts return early.
		if (!isRead) {
			pushHandler.post(this.new PushTask());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// The flag is cleared before the queues are emptied, so a NetThread or PushThread still
		// running on the pool sees false afterwards and queues no further round.
		polling = false;
		handler.removeCallbacksAndMessages(null);
		pushHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	class CheckCountTask implements Runnable {
		public void run() {
			ThreadPoolManager.getInstance().addTask(new NetThread());
		}
	}

	class NetThread extends Thread {
		@Override
		public void run() {
			Context context = CmsNewCountService.this;
			// The two times live in different preference files, named by MAX_CMS_ID_KEY and
			// MAX_SISTER_ID_KEY, and a missing value reads as "0".
			String cms_push_time = getSharedPreferences(MAX_CMS_ID_KEY, 0).getString("cms_push_time", "0");
			String topic_push_time = getSharedPreferences(MAX_SISTER_ID_KEY, 0).getString("topic_push_time", "0");
			// The request is skipped only when both times are "0". For example, cms "0" with topic
			// "1500" still sends both values.
			if (cms_push_time.equals("0") && topic_push_time.equals("0")) {
			} else {
				// msg is used only on the failure paths, which deliver a null obj so that handler
				// returns without parsing.
				Message msg = Message.obtain();
				try {
					if (NetUtil.hasNetwork(context)) {
						// Create request to server and do request.
						RequestVo vo = new RequestVo();
						vo.context = context;
						vo.requestUrl = R.string.new_count_url;
						vo.jsonParser = new CmsNewCountParser();
						vo.requestDataMap = new HashMap<String, String>();
						NewParamsInfo paramssinfo = CommonUtil.getNewParamsInfo(context);
						vo.requestDataMap.put("cms_push_time", cms_push_time );
						vo.requestDataMap.put("topic_push_time", topic_push_time);
						vo.requestDataMap.put("brand", paramssinfo.getBrand());
						vo.requestDataMap.put("model", paramssinfo.getModel());
						vo.requestDataMap.put("os_version", paramssinfo.getOs_version());
						vo.requestDataMap.put("app_version", paramssinfo.getApp_version());
						vo.requestDataMap.put("app_code", paramssinfo.getApp_code() + "");
						String str = null;
						try {
							// The signed text joins the values in request order, URL-encoding only
							// the two times and the model. Brand, OS version, app version and app
							// code go in as they are.
							str = URLEncoder.encode(cms_push_time, "UTF-8") + URLEncoder.encode(topic_push_time, "UTF-8") + paramssinfo.getBrand()
									+ URLEncoder.encode(paramssinfo.getModel(), "UTF-8") + paramssinfo.getOs_version() + paramssinfo.getApp_version() + paramssinfo.getApp_code();
							System.out.println("签名之前：" + str);
							vo.sign = SignUtil.sign(str, SignUtil.AES_KEY_NORMAL);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// The reply goes through NetUtil to handler. The last argument is false
						// here and true in PushThread.
						NetUtil.post(vo, 0, handler, 0, false);
					} else {
						msg.obj = null;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					msg.obj = null;
					handler.sendMessage(msg);
				}
			}
			// Reschedules itself whatever the outcome, including when no request was made, until
			// the service is destroyed.
			if (polling) {
				handler.postDelayed(new CheckCountTask(), timer_time);
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null obj comes from the no-network and exception paths and means there is nothing
			// to report.
			if (msg.obj == null) {
				return;
			} else {
				String jsonStr = (String) msg.obj;
				JSONObject resultJson;
				try {
					resultJson = new JSONObject(jsonStr);

					// Both counts are read inside one try, so a reply without cms_count throws
					// JSONException and skips the topic_count check as well.
					if (!resultJson.getString("cms_count").equals("0")) {
						Intent intent = new Intent("com.obvevo.recreation.new.cms");
						intent.putExtra("count", resultJson.getString("cms_count"));
						sendBroadcast(intent);
					}

					if (!resultJson.getString("topic_count").equals("0")) {
						Intent intent = new Intent("com.obvevo.recreation.new.pic");
						intent.putExtra("count", resultJson.getString("topic_count"));
						sendBroadcast(intent);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * This does nothing until pushHandler has shown a notification and stored the manager. After
	 * that, cancelAll removes every notification this app has posted.
	 */
	public static void cancleNotification() {
		if (mNotificationManager != null) {
			mNotificationManager.cancelAll();
		}
	}

	class PushTask implements Runnable {
		public void run() {
			ThreadPoolManager.getInstance().addTask(new PushThread());
		}
	}

	public static boolean isRead = false;
	public static final int CMS_NEW_COUNT_KEY = 1004;
	public static final String MAX_MESSAGE_ID_KEY = "max_msg_id";
	/**
	 * These names are SharedPreferences file names, not keys. NetThread reads cms_push_time and
	 * topic_push_time from the files named by MAX_CMS_ID_KEY and MAX_SISTER_ID_KEY.
	 */
	public static final String MAX_CMS_ID_KEY = "max_cms_id";
	public static final String MAX_PUSH_ID_KEY = "max_push_id";
	public static final String MAX_SISTER_ID_KEY = "max_sister_id";
	
	class PushThread extends Thread {
		@Override
		public void run() {

			Context context = CmsNewCountService.this;

			Message msg = Message.obtain();
			try {
				if (NetUtil.hasNetwork(context)) {
					// Create request to server and do request.
					RequestVo vo = new RequestVo();
					vo.context = context;
					vo.requestUrl = R.string.cms_topimg_url;
					vo.jsonParser = new CmsNewCountParser();
					vo.requestDataMap = new HashMap<String, String>();
					NewParamsInfo paramssinfo = CommonUtil.getNewParamsInfo(context);
					vo.requestDataMap.put("brand", paramssinfo.getBrand());
					vo.requestDataMap.put("model", paramssinfo.getModel());
					vo.requestDataMap.put("os_version", paramssinfo.getOs_version());
					vo.requestDataMap.put("app_version", paramssinfo.getApp_version());
					vo.requestDataMap.put("app_code", paramssinfo.getApp_code() + "");
					String str = null;
					try {
						// The signed text is brand, URL-encoded model, OS version, app version and
						// app code, in the same order as the request parameters.
						str = paramssinfo.getBrand() + URLEncoder.encode(paramssinfo.getModel(), "UTF-8") + paramssinfo.getOs_version()
								+ paramssinfo.getApp_version() + paramssinfo.getApp_code();
						System.out.println("签名之前：" + str);
						vo.sign = SignUtil.sign(str, SignUtil.AES_KEY_NORMAL);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					NetUtil.post(vo, 0, pushHandler, 0, true);
				} else {
					msg.obj = null;
					pushHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				msg.obj = null;
				pushHandler.sendMessage(msg);
			}

			if (polling) {
				// 360000 ms is six minutes, three times the count-check interval.
				pushHandler.postDelayed(new PushTask(), 360000);
			}
		}
	}

	/**
	 * pushHandler uses this as the PendingIntent request code and flags and as the notification
	 * id.
	 */
	public static int count = 0;
	private Handler pushHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This is the id of the last push shown, and it is empty before any notification has
			// appeared.
			SharedPreferences idPrefs = getSharedPreferences("id", 0);
			String id = idPrefs.getString("id", "");
			if (msg.obj == null) {
				return;
			} else {
				String jsonStr = (String) msg.obj;
				JSONObject resultJson;
				try {
					resultJson = new JSONObject(jsonStr);
					String resJsonStr = resultJson.getString("push");

					// 有新动态
					if (resJsonStr.equals("1")) {

						String content_text = resultJson.getString("title");
						String pushId = resultJson.getString("id");

						// 和上次的id比较一下，不一样显示通知栏，否则不显示
						if (id.equals(pushId)) {

						} else {
							// The id is stored before the notification is built, so a reply
							// carrying the same id later is skipped.
							idPrefs.edit().putString("id", pushId).commit();

							mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							int icon = R.drawable.icon_1;
							CharSequence tickerText = new StringBuilder(content_text).toString();
							long when = System.currentTimeMillis();
							Notification notification = new Notification(icon, tickerText, when);
							notification.contentView = new RemoteViews(getPackageName(), R.layout.notification);

							// 显示在状态栏中的提示
							Context context = getApplicationContext();
							notification.contentView.setTextViewText(R.id.content, content_text);

							Intent notificationIntent = new Intent(CmsNewCountService.this, TopImageActivity.class);
							notificationIntent.putExtra("push_title", content_text);
							// A reply without url throws JSONException here after the id is
							// already stored, so that push never shows.
							notificationIntent.putExtra("url", resultJson.getString("url"));
							String managerInfo = mNotificationManager.toString();
							notificationIntent.putExtra("mNotificationManager", managerInfo);
							PendingIntent contentIntent = PendingIntent.getActivity(CmsNewCountService.this, count, notificationIntent, count);
							notification.contentIntent = contentIntent;
							// Clearing all notifications first leaves only the newest push's
							// notification from this app showing at that moment.
							mNotificationManager.cancelAll();
							mNotificationManager.notify(count, notification);
							// This records in the hasNotification preferences file that a push
							// notification was shown.
							getSharedPreferences("hasNotification", 0).edit().putBoolean("hasNotification", true).commit();

						}

					} else {
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	};

}
