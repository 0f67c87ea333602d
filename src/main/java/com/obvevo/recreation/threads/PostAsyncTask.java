/*
 * Uploads form fields and at most one file as a multipart POST, building the whole body in memory
 * first. doInBackground sends it and records in the ok field whether the JSON reply had response
 * "ok"; onPostExecute then calls success or fail with the reply text or an error text. Everything
 * that goes wrong, including a non-200 code, unreadable JSON or an I/O error, ends as fail with a
 * message. The seid entry is sent as a cookie and left out of the body.
 */
package com.obvevo.recreation.threads;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

import android.os.AsyncTask;
import android.util.Log;

import com.obvevo.recreation.entity.FormFile;

/**
 * 以multipart/form-data方式上传参数和文件，结果在主线程回调IPostFinish。
 * 参数seid不作为表单项，而是像NetUtil一样放在Cookie里。
 * 返回200且response为ok时回调success(返回内容)，否则回调fail。
 */
public class PostAsyncTask extends AsyncTask<String, Void, String> {

	private static final String TAG = "PostAsyncTask";
	/**
	 * Separates the parts of the body; it must never appear inside any field value or file data.
	 */
	private static final String BOUNDARY = "----PostAsyncTaskBoundary7d4a6d158c9";
	private static final int TIME_OUT = 20 * 1000;

	private Map<String, String> params;
	private FormFile file;
	private IPostFinish finish;
	/** 是否上传成功 */
	private boolean ok = false;

	public PostAsyncTask(Map<String, String> params, FormFile file,
			IPostFinish finish) {
		this.params = params;
		this.file = file;
		this.finish = finish;
	}

	@Override
	protected String doInBackground(String... urls) {
		HttpURLConnection conn = null;
		try {
			byte[] body = buildBody();
			// Only the first URL passed to execute is used.
			conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + BOUNDARY);
			if (params != null && params.get("seid") != null) {
				conn.setRequestProperty("Cookie", "seid=" + params.get("seid"));
			}
			// The body is complete before connecting, so its exact length can be declared and the
			// connection does not buffer it again.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			int code = conn.getResponseCode();
			Log.d(TAG, "server response state: " + code);
			if (code != HttpURLConnection.HTTP_OK) {
				return "server response state: " + code;
			}
			String result = new String(readAll(conn.getInputStream()), "UTF-8");
			Log.d(TAG, "server response: " + result);
			// A reply that is not JSON throws here and reaches the catch, so it is reported
			// through fail.
			if ("ok".equals(new JSONObject(result).optString("response"))) {
				ok = true;
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			// The exception text becomes the fail message.
			return e.toString();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// ok is written in the background and read here; AsyncTask makes the background result
		// visible to onPostExecute.
		if (ok) {
			finish.success(result);
		} else {
			finish.fail(result);
		}
	}

	/**
	 * 拼接multipart请求体：先是各个参数，再是文件
	 */
	private byte[] buildBody() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// seid and null values are skipped, so they never become form fields.
				if (entry.getKey().equals("seid") || entry.getValue() == null) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				sb.append("--").append(BOUNDARY).append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"")
						.append(entry.getKey()).append("\"\r\n\r\n");
				sb.append(entry.getValue()).append("\r\n");
				out.write(sb.toString().getBytes("UTF-8"));
			}
		}
		if (file != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("--").append(BOUNDARY).append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"")
					.append(file.getParameterName()).append("\"; filename=\"")
					.append(file.getFilename()).append("\"\r\n");
			sb.append("Content-Type: ").append(file.getContentType())
					.append("\r\n\r\n");
			out.write(sb.toString().getBytes("UTF-8"));
			// A file on disk is read in full; with neither a path nor data the part is sent with
			// an empty body.
			if (file.getFile() != null) {
				out.write(readAll(new FileInputStream(file.getFile())));
			} else if (file.getData() != null) {
				out.write(file.getData());
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing boundary with trailing dashes ends the body and is written even when there
		// are no parts.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	/**
	 * Reads the stream to the end and always closes it, even if a read fails.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
