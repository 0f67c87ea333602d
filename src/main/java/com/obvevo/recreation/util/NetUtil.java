/*
 * Sends form-encoded HTTP POST requests to the server and reports the outcome to a Handler, and
 * checks whether a network is connected. post builds the URL from two string resources, adds
 * device fields to the request map, turns each entry into a form pair (the seid entry becomes a
 * Cookie header instead), and appends a sign. It then executes the request on the calling thread,
 * sends one Message on success or on a caught exception, and shuts the client down. The static
 * mPost holds the latest request so shutdown can abort it from another thread.
 */
package com.obvevo.recreation.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obvevo.recreation.ProcessCenter;
import com.obvevo.recreation.R;
import com.obvevo.recreation.entity.NewParamsInfo;
import com.obvevo.recreation.entity.RequestVo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NetUtil {

	private static final String TAG = "NetUtil";
	/**
	 * Used for both the connect timeout and the socket read timeout, in milliseconds: 8 * 1000 =
	 * 8000 ms.
	 */
	public static int TIME_OUT = 8 * 1000;
	/**
	 * Overwritten by every post call, so shutdown only reaches the most recent request; it stays
	 * set after that request finishes.
	 */
	public static HttpPost mPost = null;

	/**
	 * Aborting makes a blocked execute in post throw, which lands in a catch branch and yields a
	 * CENTER_EXCEPTION message.
	 */
	public static void shutdown() {
		if (mPost != null) {
			mPost.abort();
		}

	}

	/**
	 * 
	 * @param vo
	 *            封装post请求参数的vo对象
	 */
	public static void post(RequestVo vo, int type, Handler handler, int area,
			boolean isNew) {
		// Runs synchronously on the caller's thread. The message is obtained up front so every
		// branch below fills and sends the same one.
		Message msg = handler.obtainMessage();
		String url;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		String address;
		// isNew picks between request_address and request_address_1; the final URL is that base
		// plus the string resource named by vo.requestUrl.
		if (isNew == false) {
			address = vo.context.getString(R.string.request_address);
		} else {
			address = vo.context.getString(R.string.request_address_1);
		}
		url = vo.context.getString(vo.requestUrl);
		HttpPost post = new HttpPost(address + url);
		mPost = post;
		Log.d(TAG, "request url: " + address + url);
		HttpParams baseParams = new BasicHttpParams();
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIME_OUT);
		HttpConnectionParams.setSoTimeout(params, TIME_OUT);
		post.setParams(params);
		// sb and oSbParam only feed the log output; the request body is built separately in
		// nameValuePairs.
		StringBuffer sb = new StringBuffer(address + url);
		// 所有参数值拼接后的字符串，用于日志输出
		StringBuffer oSbParam = new StringBuffer();
		try {
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			if (vo.requestDataMap != null) {
				Map<String, String> requestDataMap = vo.requestDataMap;

				// The device fields are put into vo.requestDataMap itself, so the caller's map
				// keeps them after the call and any existing entries with these keys are replaced.
				NewParamsInfo newParamsInfo = CommonUtil
						.getNewParamsInfo(vo.context);
				requestDataMap.put("brand", newParamsInfo.getBrand());
				// model is URL-encoded here, which is why the loop below passes model through
				// without encoding it a second time.
				requestDataMap.put("model",
						URLEncoder.encode(newParamsInfo.getModel(), "UTF-8"));
				requestDataMap.put("os_version",
						newParamsInfo.getOs_version());
				requestDataMap.put("app_version",
						newParamsInfo.getApp_version());
				requestDataMap.put("app_code",
						newParamsInfo.getApp_code() + "");
				// Iteration follows the map's own order. The first entry visited gets "?" in the
				// logged URL and the rest get "&", e.g. entries a=1 then b=2 give
				// base?a=1&b=2&sign=S.
				Iterator it = requestDataMap.entrySet().iterator();
				int count = 0;
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					BasicNameValuePair basicNameValuePair;
					if (entry.getKey().equals("package_name")
							|| entry.getKey().equals("username")
							|| entry.getKey().equals("model")) {
						basicNameValuePair = new BasicNameValuePair(
								entry.getKey().toString(), entry.getValue()
										.toString());
					} else {
						basicNameValuePair = new BasicNameValuePair(
								entry.getKey().toString(), URLEncoder.encode(
										entry.getValue().toString(), "UTF-8"));
					}
					// seid travels only as a Cookie header and is left out of the form body; it
					// still goes into the logged URL and parameter string before masking.
					if (entry.getKey().equals("seid")) {
						post.setHeader("Cookie", "seid=" + entry.getValue());
					} else {
						nameValuePairs.add(basicNameValuePair);
					}
					if (count == 0) {
						if (entry.getKey().equals("package_name")
								|| entry.getKey().equals("username")
								|| entry.getKey().equals("model")) {
							sb.append("?"
									+ URLEncoder.encode(
											entry.getKey().toString(), "UTF-8")
									+ "="
									+ entry.getValue().toString());

						} else {
							sb.append("?"
									+ URLEncoder.encode(
											entry.getKey().toString(), "UTF-8")
									+ "="
									+ URLEncoder.encode(entry.getValue()
											.toString(), "UTF-8"));
						}
					} else {
						if (entry.getKey().equals("package_name")
								|| entry.getKey().equals("username")) {
							sb.append("&"
									+ URLEncoder.encode(
											entry.getKey().toString(), "UTF-8")
									+ "="
									+ entry.getValue().toString());
						} else {
							sb.append("&"
									+ URLEncoder.encode(
											entry.getKey().toString(), "UTF-8")
									+ "="
									+ URLEncoder.encode(entry.getValue()
											.toString(), "UTF-8"));
						}

					}
					count++;
					// oSbParam concatenates encoded values with no separators, so it serves only
					// as log text.
					oSbParam.append(URLEncoder.encode(entry.getValue()
							.toString(), "UTF-8"));
				}
				// 提供的sign
				nameValuePairs
						.add(new BasicNameValuePair("sign", vo.sign));
				sb.append("&sign=" + vo.sign);
				// 日志中隐去会话id
				String fullUrl = sb.toString();
				String paramLog = oSbParam.toString();
				// Masking replaces every occurrence of the encoded seid, so any other value
				// containing the same text is masked too.
				String seid = requestDataMap.get("seid");
				if (seid != null && seid.length() > 0) {
					String encodedSeid = URLEncoder.encode(seid, "UTF-8");
					fullUrl = fullUrl.replace(encodedSeid, "***");
					paramLog = paramLog.replace(encodedSeid, "***");
				}
				System.out.println("完整的url： " + fullUrl);
				System.out.println("发送到服务器之前的参数：" + paramLog);

			} else {
				// Without a map the body holds only sign, computed over the empty string with the
				// given key type.
				nameValuePairs.add(new BasicNameValuePair("sign", SignUtil
						.sign("", type)));
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					nameValuePairs, "UTF-8");
			post.setEntity(entity);
			// Blocks until a response arrives or one of the 8000 ms timeouts expires; an abort
			// through shutdown also ends it.
			HttpResponse httpResponse = httpClient.execute(post);
			Log.d(TAG, "server response state: "
					+ httpResponse.getStatusLine().getStatusCode());
			// Only status 200 reads the body; any other status reports CENTER_EXCEPTION in both
			// what and arg2.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity(),
						"UTF-8");
				msg.what = ProcessCenter.CENTER_FINISH_LAOD;
				// A 200 body must be JSON with a response field. ok hands the whole text to
				// vo.jsonParser and sends its result as obj; error sends the raw text as obj; any
				// other value leaves arg2 at the message's default. A missing field or bad JSON
				// throws and falls into the Exception branch.
				if (result != null && !result.equals("")) {
					Log.d(TAG, "server response：" + result);
					JSONObject jsonObject = new JSONObject(result);
					final String resultValue = jsonObject.getString("response");
					if (resultValue.equals("ok")) {
						msg.arg2 = ProcessCenter.CENTER_OK;
						msg.obj = vo.jsonParser.parseJSON(result);
					} else if (resultValue.equals("error")) {
						msg.obj = result;
						msg.arg2 = ProcessCenter.CENTER_ERROR;
					}
				} else {
					// An empty body counts as CENTER_ERROR while what stays CENTER_FINISH_LAOD.
					msg.arg2 = ProcessCenter.CENTER_ERROR;
					msg.arg1 = area;
				}
				// area is echoed in arg1 on every path so the handler can tell requests apart.
				msg.arg1 = area;
			} else {
				msg.what = ProcessCenter.CENTER_EXCEPTION;
				msg.arg2 = ProcessCenter.CENTER_EXCEPTION;
				msg.arg1 = area;
			}
			handler.sendMessage(msg);
		} catch (ClientProtocolException e) {
			// ClientProtocolException and every other Exception produce the same CENTER_EXCEPTION
			// message; Errors are not caught and send nothing.
			Log.d(NetUtil.class.getSimpleName(), e.toString());
			e.printStackTrace();
			msg.what = ProcessCenter.CENTER_EXCEPTION;
			msg.arg2 = ProcessCenter.CENTER_EXCEPTION;
			msg.arg1 = area;
			handler.sendMessage(msg);
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			e.printStackTrace();
			msg.what = ProcessCenter.CENTER_EXCEPTION;
			msg.arg2 = ProcessCenter.CENTER_EXCEPTION;
			msg.arg1 = area;
			handler.sendMessage(msg);
		} finally {
			// 每次请求新建的 client 用完即关，释放连接
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * 判断是否有网络
	 * 
	 * @param context
	 * @return true:有网络 false:没有网络
	 */
	public static boolean hasNetwork(Context context) {
		// Returns true only when an active network exists and reports connected; any network type
		// counts.
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo workinfo = con.getActiveNetworkInfo();

		if (workinfo == null || !workinfo.isConnected())
			return false;
		// 移动和通信，只要有其中一个，就可以进行网络连接
		return true;
	}

}
