/*
 * Starts app downloads on request through its binder and tracks them by app id so they can be
 * stopped. Each add builds a DownloadTask, runs it with execute and stores it in a static map, and
 * the five-argument form also registers it with FileDownloadTaskManager. RemoveDownloadTask looks
 * the task up, completes its notification, deletes its file and cancels it.
 */
package com.obvevo.recreation.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.obvevo.recreation.threads.DownloadTask;
import com.obvevo.recreation.util.FileDownloadTaskManager;

import java.util.HashMap;
import java.util.Map;

public class DownloadService extends Service {

	/**
	 * The map is static so that RemoveDownloadTask can be called without an instance. It is
	 * created in onCreate, so a removal before that throws NullPointerException.
	 */
	private static Map<String, DownloadTask> tasks;
	private MyBinder myBinder;
	
	@Override
	public IBinder onBind(Intent paramIntent) {
		return myBinder;
	}

	@Override
	public void onCreate() {
		myBinder = new MyBinder();
		tasks = new HashMap<String, DownloadTask>();
		super.onCreate();
	}

	private class MyBinder extends Binder implements IDownloadService{
		public void callAddDownloadTask(String appId, String apkUrl,
				String apkName, int resId) {
			addDownlaodTask(appId, apkUrl, apkName, resId);
		}

		@Override
		public void callRemoveDownloadTask(String appId) {
			RemoveDownloadTask(appId);
		}
		
		@Override
		public void callAddDownloadTask(String appid, String url,
				String apkname, String date, int iconId) {
			addDownlaodTask(appid, url, apkname, date,iconId);
		}
	}

	@Deprecated
	private void addDownlaodTask(String appId, String apkUrl, String apkName,
			int resId) {
		if (apkUrl != null) {
			DownloadTask task = new DownloadTask(DownloadService.this, appId,
					apkUrl, apkName, resId);
			task.execute();
			// A second add for the same appId replaces the entry, so only the newest task stays
			// reachable for removal.
			tasks.put(appId, task);
		}
	}
	
	private void addDownlaodTask(String appId, String apkUrl, String apkName,
			String date, int resId) {
		if (apkUrl != null) {
			DownloadTask task = new DownloadTask(DownloadService.this, appId,
					apkUrl, apkName, date,resId);
			task.execute();
			tasks.put(appId, task);
			FileDownloadTaskManager.getInstance().put(appId, task);
		}
	}

	public static void RemoveDownloadTask(String appId) {
		DownloadTask task = tasks.get(appId);
		if (task != null) {
			if(task.mNotificationHelper!=null){
				task.mNotificationHelper.completed();
			}
			if(task.objFile!=null){
				task.objFile.delete();
			}
			task.setStop(true);
			task.cancel(true);
			FileDownloadTaskManager.getInstance().remove(appId);
		}
	}
	
}
