/*
 * Downloads one APK in the background and reports progress three ways: a notification, a
 * broadcast, and the public fields current_progress and isFinish. Before writing, the expected
 * byte count goes into the download table, so a partial file can be recognised by its size. The
 * static counter running, kept by onPreExecute and end, drives the shared downloading flag across
 * all tasks. setStop asks the loop to quit between reads, which ends through onPostExecute(false)
 * and removes the notification.
 */
package com.obvevo.recreation.threads;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.obvevo.recreation.db.DownloadApkDao;
import com.obvevo.recreation.receiver.ProgressReceiver;
import com.obvevo.recreation.util.DirectoryUtil;

/**
 * apk下载任务：下载到 DirectoryUtil.getDownloadApkDir() + appId + date + ".apk"，
 * 在下载表中记下文件大小（FileUtils.apkFileIsCanInstall 据此判断是否下载完整），
 * 并通过通知栏和 ProgressReceiver.PROGRESS_ACTION 广播下载进度。
 */
public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {

	private static final String TAG = "DownloadTask";
	/**
	 * Used for both connecting and each read, in milliseconds.
	 */
	private static final int TIME_OUT = 20 * 1000;

	/** 是否有任务正在下载 */
	public static boolean downloading = false;
	/** 正在下载的任务数 */
	private static int running = 0;

	/** 任务是否已结束（完成、失败或取消） */
	public boolean isFinish = false;
	/** 下载进度 0-100 */
	public int current_progress = 0;
	/** 下载的目标文件 */
	public File objFile;
	public NotificationHelper mNotificationHelper;

	private Context mContext;
	private String appId;
	private String url;
	/** 服务器没有给出Content-Length时使用的文件大小，0为未知 */
	private int apkSize;
	private boolean stop = false;

	public DownloadTask(Context context, String appId, String url,
			String name, int apkSize) {
		// An empty date makes the file name just appId plus ".apk".
		this(context, appId, url, name, "", apkSize);
	}

	public DownloadTask(Context context, String appId, String url,
			String name, String date, int apkSize) {
		this.mContext = context;
		this.appId = appId;
		this.url = url;
		this.apkSize = apkSize;
		objFile = new File(DirectoryUtil.getDownloadApkDir() + appId + date
				+ ".apk");
		// The notification id comes from appId, so two tasks for the same app share one
		// notification.
		mNotificationHelper = new NotificationHelper(context, appId.hashCode(),
				name);
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the main thread, like end, so the counter changes happen on one thread.
		running++;
		downloading = true;
		mNotificationHelper.progressUpdate(0);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		DownloadApkDao dao = new DownloadApkDao(mContext);
		try {
			// Creates the download directory in case it was removed after DirectoryUtil built the
			// path.
			objFile.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "server response state: " + conn.getResponseCode());
				return false;
			}
			int total = conn.getContentLength();
			// A missing Content-Length falls back to the size passed by the caller; both unknown
			// leaves total at 0.
			if (total <= 0) {
				total = apkSize;
			}
			// 先记下完整大小，下载未完成的文件大小与之不符，不会被当作可安装
			if (total > 0) {
				dao.add(appId, total);
			} else {
				// With no known size, any old record is dropped so a partial file cannot match it;
				// the real size is saved after the download finishes.
				dao.delete(appId);
			}
			in = conn.getInputStream();
			out = new FileOutputStream(objFile);
			byte[] buffer = new byte[8192];
			long count = 0;
			int progress = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				// Checked after each read, so stopping leaves a partial file whose size does not
				// match the recorded one.
				if (stop || isCancelled()) {
					return false;
				}
				out.write(buffer, 0, len);
				count += len;
				if (total > 0) {
					// Example: 1,000,000 of 2,000,000 bytes gives 50. A broadcast is only sent
					// when the whole percent changes, and values over 100 from an oversized body
					// are skipped.
					int p = (int) (count * 100 / total);
					if (p != progress && p <= 100) {
						progress = p;
						publishProgress(progress);
					}
				}
			}
			// Closed and nulled here so the finally block does not close it a second time.
			out.close();
			out = null;
			if (total <= 0) {
				dao.add(appId, (int) count);
			} else if (count != total) {
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		current_progress = values[0];
		mNotificationHelper.progressUpdate(current_progress);
		sendProgress();
	}

	/**
	 * Both outcomes pass through end first so downloading is correct before listeners hear the
	 * final broadcast.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		end();
		if (result) {
			current_progress = 100;
			mNotificationHelper.finished(objFile);
		} else {
			mNotificationHelper.completed();
		}
		sendProgress();
	}

	@Override
	protected void onCancelled() {
		end();
	}

	private void end() {
		isFinish = true;
		running--;
		// downloading goes false only when the last running task ends.
		downloading = running > 0;
	}

	/**
	 * 广播下载进度
	 */
	private void sendProgress() {
		Intent intent = new Intent(ProgressReceiver.PROGRESS_ACTION);
		intent.putExtra(ProgressReceiver.PROGRESS_KEY, appId);
		intent.putExtra(ProgressReceiver.PROGRESS_PROGRESS_NAME,
				current_progress);
		mContext.sendBroadcast(intent);
	}

	/**
	 * 下载通知栏
	 */
	public static class NotificationHelper {
		private Context mContext;
		private int mId;
		private String mTitle;
		private NotificationManager mNotificationManager;

		public NotificationHelper(Context context, int id, String title) {
			mContext = context;
			mId = id;
			mTitle = title;
			mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		/**
		 * 显示或更新下载进度
		 */
		public void progressUpdate(int percent) {
			// An empty Intent gives the progress notification a tap target that opens nothing.
			PendingIntent pi = PendingIntent.getActivity(mContext, 0,
					new Intent(), 0);
			Notification n = new NotificationCompat.Builder(mContext)
					.setSmallIcon(android.R.drawable.stat_sys_download)
					.setContentTitle(mTitle).setContentText("正在下载 " + percent + "%")
					.setContentIntent(pi).setOngoing(true)
					.setOnlyAlertOnce(true).getNotification();
			mNotificationManager.notify(mId, n);
		}

		/**
		 * 下载完成，点击通知安装
		 */
		public void finished(File apk) {
			Intent it = new Intent(Intent.ACTION_VIEW);
			// The package-archive MIME type sends the tap to the system installer for that file.
			it.setDataAndType(Uri.fromFile(apk),
					"application/vnd.android.package-archive");
			PendingIntent pi = PendingIntent.getActivity(mContext, 0, it, 0);
			Notification n = new NotificationCompat.Builder(mContext)
					.setSmallIcon(android.R.drawable.stat_sys_download_done)
					.setContentTitle(mTitle).setContentText("下载完成，点击安装")
					.setContentIntent(pi).setAutoCancel(true).getNotification();
			mNotificationManager.notify(mId, n);
		}

		/**
		 * 关闭通知
		 */
		public void completed() {
			mNotificationManager.cancel(mId);
		}
	}
}
