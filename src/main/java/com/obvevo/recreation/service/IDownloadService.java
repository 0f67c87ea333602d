/*
 * Calls an activity can make on the download service's binder to start a download for an app id,
 * or to stop and remove one.
 */
package com.obvevo.recreation.service;

/**
 * 
 *@category 该接口的用于定义在DownloadService内部，用于与Activity交互的接口方法
 */
public interface IDownloadService {
	
	public void callRemoveDownloadTask(String id);

	public void callAddDownloadTask(String appId, String apkUrl, String name,
			int apkSize);

	public void callAddDownloadTask(String appid, String url, String apkname,
			String date, int iconId);

}
