/*
 * Polls every ten seconds for a new system-message count while the service runs. onStart begins
 * one chain, in which CheckCountTask puts a NetThread on the shared pool. That thread reads the
 * stored message id and seid and posts them, signed, to the new-message-count URL. handler
 * broadcasts a nonzero sys_count and queues the next CheckCountTask, and onDestroy clears polling
 * and the handler queue.
 */
package com.obvevo.recreation.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obvevo.recreation.R;
import com.obvevo.recreation.entity.NewParamsInfo;
import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.manager.ThreadPoolManager;
import com.obvevo.recreation.parser.MessageNewCountParser;
import com.obvevo.recreation.util.CommonUtil;
import com.obvevo.recreation.util.NetUtil;
import com.obvevo.recreation.util.SignUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageNewCountService extends Service {
	/**
	 * 1000 * 10 ms = 10,000 ms, so a check runs every ten seconds.
	 */
	private final int timer_time = 1000 * 10;
	// 轮询已开始：再次 start 不另起一条轮询，onDestroy 后停止
	private volatile boolean polling = false;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (!polling) {
			polling = true;
			handler.post(this.new CheckCountTask());
		}
	}

	@Override
	public void onDestroy() {
		// Clearing polling stops handleMessage from queuing another check. Removing all callbacks
		// drops both a pending CheckCountTask and a NetThread that was re-posted while waiting for
		// ids.
		polling = false;
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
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
			Context context = MessageNewCountService.this;
			SharedPreferences sp = context.getSharedPreferences(MAX_MESSAGE_ID_KEY, 0);
			String msg_max_id = sp.getString("msg_max_id", "0");
			String seid = sp.getString("seid", "0");
			// Unlike the CMS check, the request is skipped if either value is "0", so both must be
			// present.
			if (msg_max_id.equals("0") || seid.equals("0")) {
				// This re-posts the same NetThread to handler after ten seconds instead of going
				// through CheckCountTask, so it runs from handler's queue. This wait does not
				// check polling.
				MessageNewCountService.this.handler.postDelayed(this, timer_time);
			} else {
				// On the no-network and exception paths, msg carries a null obj that still reaches
				// handleMessage, which keeps the ten-second chain going.
				Message msg = Message.obtain();
				try {
					if (NetUtil.hasNetwork(context)) {
						// Create request to server and do request.
						RequestVo vo = new RequestVo();
						vo.context = context;
						vo.requestUrl = R.string.new_message_count_url;
						vo.jsonParser = new MessageNewCountParser();
						vo.requestDataMap = new HashMap<String, String>();
						NewParamsInfo paramssinfo = CommonUtil
								.getNewParamsInfo(context);
						vo.requestDataMap.put("sys_msgid", msg_max_id);
						vo.requestDataMap.put("seid", seid);
						vo.requestDataMap.put("brand", paramssinfo.getBrand());
						vo.requestDataMap.put("model", paramssinfo.getModel());
						vo.requestDataMap.put("os_version", paramssinfo
								.getOs_version());
						vo.requestDataMap.put("app_version", paramssinfo
								.getApp_version());
						vo.requestDataMap.put("app_code", paramssinfo
								.getApp_code()
								+ "");
						// The values are joined raw, and the whole string is URL-encoded before
						// signing, unlike CmsNewCountService, which encodes single fields. For
						// example, ids "12" and "7" start the text with "127".
						String str = msg_max_id
								+ seid
								+ paramssinfo.getBrand()
								+ paramssinfo.getModel()
								+ paramssinfo.getOs_version()
								+ paramssinfo.getApp_version()
								+ paramssinfo.getApp_code();
						try {
							vo.sign = SignUtil.sign(URLEncoder.encode(str, "UTF-8"), SignUtil.AES_KEY_NORMAL);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// handler is passed so that the reply, and with it the scheduling of the
						// next check, arrives there.
						NetUtil.post(vo, 0, handler, 0, false);
					} else {
						msg.obj = null;
						MessageNewCountService.this.handler.sendMessage(msg);
					}
				} catch (Exception e) {
					msg.obj = null;
					MessageNewCountService.this.handler.sendMessage(msg);
				}
			}

		}
	}

	/**
	 * Polling continues only through this handler, because every message it receives schedules the
	 * next check while the service is not destroyed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			System.out.println("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊");
			String jsonStr = (String) msg.obj;
			JSONObject resultJson;
			// No result (e.g. no network): skip parsing but keep polling
			if (jsonStr != null) {
				try {
					resultJson = new JSONObject(jsonStr);

					// Broadcast only when sys_count is not "0", as the counts in CmsNewCountService.
					if (!resultJson.getString("sys_count").equals("0")) {
						Intent intent = new Intent("com.obvevo.recreation.new.msg");
						intent.putExtra("count", resultJson.getString("sys_count"));
						sendBroadcast(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (polling) {
				MessageNewCountService.this.handler.postDelayed(new CheckCountTask(), timer_time);
			}
		}
	};

	public static final int MSG_NEW_COUNT_KEY = 1909;
	/**
	 * This names the preferences file that holds msg_max_id and seid, not a key inside it.
	 */
	public static final String MAX_MESSAGE_ID_KEY = "max_msg_id";

}
