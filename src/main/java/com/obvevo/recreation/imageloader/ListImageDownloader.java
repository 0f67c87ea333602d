/*
 * Wraps the shared ImageDownloader core for list avatars. It shows a default resource at once,
 * then starts a download whose listener swaps in the bitmap when one arrives.
 */
package com.obvevo.recreation.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.obvevo.recreation.util.DownlaodImageListener;
import com.obvevo.recreation.util.ImageDownloader;

/**
 * 列表里的小图（用户头像）加载器，与 util.ImageDownloader 是同一个加载核心：
 * 先显示默认图，图片到了再换上，加载失败时留着默认图。
 */
public class ListImageDownloader extends ImageDownloader {
	private static ListImageDownloader imageDownloader;

	private ListImageDownloader(Context context) {
		super(context);
	}

	public static ListImageDownloader getInstance(Context context) {
		if (imageDownloader == null) {
			imageDownloader = new ListImageDownloader(context);
		}
		return imageDownloader;
	}

	/**
	 * @param defaultResId
	 *            加载完成前和加载失败时显示的图片
	 * @param isNeedProgress
	 *            是否需要进度条
	 */
	public void download(String url, final ImageView imageView,
			int defaultResId, boolean isNeedProgress) {
		// Set before downloading so that a reused list view shows the default, not the previous
		// row's image, while waiting.
		imageView.setImageResource(defaultResId);
		// Every request passes id 0. A null or recycled bitmap leaves the default image in place.
		download(url, imageView, isNeedProgress, 0, new DownlaodImageListener(0) {
			@Override
			public void afterDownload(Bitmap bitmap, int formType) {
				if (bitmap != null && !bitmap.isRecycled()) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}
}
