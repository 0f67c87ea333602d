/*
 * Keeps decoded bitmaps in memory by URL in two tiers. hardCache holds strong references in access
 * order. When a put takes it past HARD_CACHE_CAPACITY, removeEldestEntry moves the least recently
 * used entry into softCache, where the collector may clear it. getBitmapFromCache checks hardCache
 * first, then moves a live soft entry back. Every public method is synchronized on the instance,
 * which guards both maps together.
 */
package com.obvevo.recreation.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片内存缓存，以图片 URL 为键。最近用过的 HARD_CACHE_CAPACITY 张强引用保存，
 * 更早的转为软引用，内存紧张时由系统回收。
 */
public class ImageCache {
	private static final int HARD_CACHE_CAPACITY = 30;

	private final HashMap<String, SoftReference<Bitmap>> softCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Access order (third argument true) makes get move an entry to the end, so the eldest is the
	 * least recently used one. The 31st distinct put makes size() 31, so the eldest moves to
	 * softCache and the map is back at 30.
	 */
	private final LinkedHashMap<String, Bitmap> hardCache = new LinkedHashMap<String, Bitmap>(
			HARD_CACHE_CAPACITY / 2, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			if (size() > HARD_CACHE_CAPACITY) {
				softCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
				return true;
			}
			return false;
		}
	};

	/**
	 * 加入缓存；url 或 bitmap 为空时不加
	 */
	public synchronized void addBitmapToCache(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			// Dropping any soft copy keeps each URL in one tier only.
			softCache.remove(url);
			hardCache.put(url, bitmap);
		}
	}

	/**
	 * 取缓存的图片，没有时返回 null
	 */
	public synchronized Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap = hardCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		// The soft entry is removed even if its bitmap was cleared; that case returns null and
		// leaves nothing cached for the URL.
		SoftReference<Bitmap> reference = softCache.remove(url);
		if (reference != null) {
			bitmap = reference.get();
			if (bitmap != null) {
				// 又用到了，放回强引用
				hardCache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	public synchronized void removeBitmapFromCache(String url) {
		hardCache.remove(url);
		softCache.remove(url);
	}
}
