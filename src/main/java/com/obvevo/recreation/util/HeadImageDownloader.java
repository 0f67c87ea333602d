/*
 * Keeps one lazily created HeadImageDownloader for the process; it is built with the first
 * caller's Context, and later calls ignore their Context argument.
 */
package com.obvevo.recreation.util;

import android.content.Context;

/**
 * 头像加载器：与 ImageDownloader 是同一个加载核心（共用内存缓存和文件缓存），
 * 只是单独一个实例。
 */
public class HeadImageDownloader extends ImageDownloader {
	private static HeadImageDownloader headImageDownloader;

	private HeadImageDownloader(Context context) {
		super(context);
	}

	public static HeadImageDownloader getInstance(Context context) {
		if (headImageDownloader == null) {
			headImageDownloader = new HeadImageDownloader(context);
		}
		return headImageDownloader;
	}
}
