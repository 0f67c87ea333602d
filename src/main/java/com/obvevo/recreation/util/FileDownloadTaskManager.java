/*
 * Process-wide registry of DownloadTask objects keyed by package name, reached through a lazily
 * created singleton. put replaces any task already stored under that name. get returns null when
 * none is registered, and the update dialog treats that as clear to start a download.
 */
package com.obvevo.recreation.util;

import com.obvevo.recreation.threads.DownloadTask;

import java.util.HashMap;

public class FileDownloadTaskManager {

	private final String TAG = "FileDownloadTaskManager";
	private static FileDownloadTaskManager manager = null;
	private HashMap<String, DownloadTask> map;
	private FileDownloadTaskManager() {
		map = new HashMap<String, DownloadTask>();
	}
	public static FileDownloadTaskManager getInstance() {
		// The single instance is created on the first call, and every later call returns that same
		// instance and its map.
		if (null == manager) {
			manager = new FileDownloadTaskManager();
		}
		return manager;
	}

	public DownloadTask get(String packageName) {
		return map.get(packageName);
	}

	public void put(String packName , DownloadTask task) {
		map.put(packName, task);
	}

	public void remove(String packName) {
		map.remove(packName);
	}

	public boolean contains(String packName) {
		return map.containsKey(packName);
	}
}
