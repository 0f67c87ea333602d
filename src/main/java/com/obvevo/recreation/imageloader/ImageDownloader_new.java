/*
 * Shares the ImageDownloader core but reroutes listener callbacks through a Handler supplied by
 * the caller. download wraps any non-null listener in a HandlerListener. That wrapper forwards
 * beforeDownload and afterDownload directly and posts inDownloading and downloadFail to the
 * handler. It copies the core's fromType and isBlock values onto the caller's listener.
 */
package com.obvevo.recreation.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.obvevo.recreation.util.DownlaodImageListener;
import com.obvevo.recreation.util.ImageDownloader;

/**
 * 与 util.ImageDownloader 是同一个加载核心（共用内存缓存和文件缓存）。下载进度和下载失败的
 * 回调发生在下载线程里，这里把它们转到调用者传入的 UI 线程 Handler 上执行，回调里可以直接改界面。
 */
public class ImageDownloader_new extends ImageDownloader {
	private static ImageDownloader_new imageDownloader;
	private Handler handler;

	private ImageDownloader_new(Context context) {
		super(context);
	}

	public static ImageDownloader_new getInstance(Context context, Handler handler) {
		if (imageDownloader == null) {
			imageDownloader = new ImageDownloader_new(context);
		}
		// Replaced on every call, so later downloads use the most recent Handler. Downloads
		// already started keep the handler captured in their HandlerListener.
		imageDownloader.handler = handler;
		return imageDownloader;
	}

	@Override
	public void download(String url, ImageView imageView,
			boolean isNeedProgress, int id, DownlaodImageListener downlistener) {
		// A null listener passes through as null, so no wrapper is made and nothing is posted.
		super.download(url, imageView, isNeedProgress, id,
				downlistener == null ? null : new HandlerListener(downlistener, handler));
	}

	/**
	 * 转发回调：beforeDownload、afterDownload 本来就在 UI 线程，直接转；
	 * inDownloading、downloadFail 发到 handler 上。
	 */
	private static class HandlerListener extends DownlaodImageListener {
		private final DownlaodImageListener listener;
		private final Handler handler;

		HandlerListener(DownlaodImageListener listener, Handler handler) {
			// id and isRepeat are copied so the core sees the same values it would read from the
			// caller's listener.
			super(listener.id);
			this.listener = listener;
			this.handler = handler;
			isRepeat = listener.isRepeat;
		}

		@Override
		public void beforeDownload() {
			listener.beforeDownload();
		}

		@Override
		public void inDownloading(final int curSize, final int max) {
			// curSize and max are captured per call, so each posted update reports its own values
			// in posting order.
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.inDownloading(curSize, max);
				}
			});
		}

		@Override
		public void afterDownload(Bitmap bitmap, int formType) {
			// Copied before the call so that the caller's listener sees the core's fromType and
			// isBlock inside afterDownload.
			listener.fromType = formType;
			listener.isBlock = isBlock;
			listener.afterDownload(bitmap, formType);
		}

		@Override
		public void downloadFail(final String url) {
			// Copied on the download thread before posting, so the value is already set when
			// downloadFail runs on the handler.
			listener.isBlock = isBlock;
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.downloadFail(url);
				}
			});
		}
	}
}
