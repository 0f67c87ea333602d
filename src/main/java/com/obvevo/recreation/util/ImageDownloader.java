/*
 * Binds images to ImageViews from memory, disk or HTTP. download serves a memory hit at once;
 * otherwise forceDownload starts a BitmapDownloaderTask. Its doInBackground calls downloadBitmap,
 * which tries the file cache, then saves an HTTP GET through the file cache and decodes it from
 * disk. Its onPostExecute stores the result in the memory cache and binds it. Each view's tag
 * holds a DownloadedDrawable naming its current task, so a reused view only shows its latest URL.
 * The caches are static and shared, and the listener's fromType, isRepeat and isBlock fields carry
 * state both ways.
 */
package com.obvevo.recreation.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.obvevo.recreation.threads.SafeAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.HttpParams;

public class ImageDownloader {
	private static final String LOG_TAG = ImageDownloader.class.getSimpleName();
	public static final int IMAGE_FROM_NET = 0; // 图片来源是网络
	public static final int IMAGE_FROM_LOCAL = 1; // 图片来源是本地
	/**
	 * Created together with fileCache by the first constructor call, then shared by every instance
	 * and subclass.
	 */
	public static ImageCache imageCache;
	public static FileCache fileCache;
	private static ImageDownloader imageDownloader;
	/**
	 * Filled in forceDownload and never cleared in this class, so after a URL's first task
	 * isNotLoading stays false for it.
	 */
	private HashMap<String, BitmapDownloaderTask> taskManager;

	protected ImageDownloader(Context context) {
		// Only the first construction creates the caches, using its context for FileCache; later
		// constructions keep them.
		if (imageCache == null) { // 子类加载器共用同一份内存缓存和文件缓存
			imageCache = new ImageCache();
			fileCache = new FileCache(context);
		}
		taskManager = new HashMap<String, BitmapDownloaderTask>();
	}

	public static ImageDownloader getInstance(Context context) {
		// The first caller's context builds the single instance; contexts passed later are
		// ignored.
		if (imageDownloader == null) {
			imageDownloader = new ImageDownloader(context);
		}
		return imageDownloader;
	}

	/**
	 * Download the specified image from the Internet and binds it to the
	 * provided ImageView. The binding is immediate if the image is found in the
	 * cache and will be done asynchronously otherwise. A null bitmap will be
	 * associated to the ImageView if an error occurs.
	 * 
	 * @param url
	 *            The URL of the image to download.
	 * @param imageView
	 *            The ImageView to bind the downloaded image to.
	 * @param isNeedProgress
	 *            是否需要进度条
	 * @param id
	 *            当前itemListView的ID
	 */
	public void download(String url, ImageView imageView,
			boolean isNeedProgress, int id, DownlaodImageListener downlistener) {
		// url=null url = "null" url = ""
		if (url == null || url.equals("") || url.equals("null")
				|| !url.startsWith("http://")) {
			if (downlistener != null) {
				downlistener.beforeDownload();
				downlistener.downloadFail(url);
			}
			return;
		}
		Bitmap bitmap = imageCache.getBitmapFromCache(url);

		// A bitmap recycled elsewhere counts as a miss and is fetched again.
		if (bitmap != null && !bitmap.isRecycled()) {
			// 首先从内存取图片
			// 如果有缓存的图片，则停止当前线程的异步加载图片
			cancelPotentialDownload(url, imageView);
			if (downlistener != null) {
				downlistener.fromType = IMAGE_FROM_LOCAL;
				downlistener.afterDownload(bitmap, downlistener.fromType);
			} else {
				imageView.setImageBitmap(bitmap);
			}
		} else {
			// 如果内存中没有图片缓存,首先看taskManager这个线程下载队列中，是不是已经存在该url下载任务队列
			forceDownload(url, imageView, isNeedProgress, id, downlistener);
		}
	}

	private void forceDownload(String url, ImageView imageView,
			boolean isNeedProgress, int id, DownlaodImageListener downlistener) {
		// With a listener that forbids repeats, a URL already in taskManager is dropped before
		// beforeDownload, so that listener hears nothing from this call.
		if (downlistener != null && !downlistener.isRepeat) {
			// 已经有url的下载任务，而且不需要重复提交urltask任务，所以return
			if (!isNotLoading(url)) {
				return;
			}
		}
		// downlistener为空，或者需要重复提交

		if (downlistener != null) {
			downlistener.beforeDownload();
		}
		// 如果当前imageview没有正在下载的工作，则下载
		if (cancelPotentialDownload(url, imageView)) {
			// Task为自定义异步线程加载类
			BitmapDownloaderTask task = new BitmapDownloaderTask(imageView,
					isNeedProgress, id, downlistener);
			// 把加载的数据放进线程管理中
			taskManager.put(url, task);
			// The view's tag records which download the view waits for, and holds the task only
			// weakly.
			DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
			imageView.setTag(downloadedDrawable);
			task.execute(url);
		}
	}

	/**
	 * Returns true when the view has no task, or when its task was for another URL and is now
	 * cancelled. Returns false when the same URL is already loading. A task whose doInBackground
	 * has not run yet still has a null url, so it is cancelled even for the same URL.
	 */
	private static boolean cancelPotentialDownload(String url,
			ImageView imageView) {
		boolean bContinueDownload = true;

		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

		if (bitmapDownloaderTask != null) {
			String bitmapUrl = bitmapDownloaderTask.url;
			if (bitmapUrl == null || (!bitmapUrl.equals(url))) {
				bitmapDownloaderTask.cancel(true);
			} else {
				bContinueDownload = false;
			}
		}

		return bContinueDownload;
	}

	/**
	 * Transparent drawable used only to carry the task in a view's tag. The weak reference lets a
	 * finished task be collected, after which getBitmapDownloaderTask returns null.
	 */
	static class DownloadedDrawable extends ColorDrawable {
		private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
			super(Color.TRANSPARENT);
			bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(
					bitmapDownloaderTask);
		}

		public BitmapDownloaderTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}

	private static BitmapDownloaderTask getBitmapDownloaderTask(
			ImageView imageView) {
		if (imageView != null) {
			// The tag must be null or a Drawable; a tag of any other type makes this cast throw.
			Drawable drawable = (Drawable) imageView.getTag();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

	public FileCache getFileCache() {
		return fileCache;
	}

	public void setFileCache(FileCache fileCache) {
		ImageDownloader.fileCache = fileCache;
	}

	class BitmapDownloaderTask extends SafeAsyncTask<String, Void, Bitmap> {

		/**
		 * Set only when doInBackground runs; until then cancelPotentialDownload sees null.
		 */
		private String url;
		private WeakReference<ImageView> imageViewWeakReference;
		private boolean isNeedProgress = false;
		private int id;
		private DownlaodImageListener downlistener;
		public boolean isFinish = false;

		public BitmapDownloaderTask(ImageView imageView,
				boolean isNeedProgress, int id,
				DownlaodImageListener downlistener) {
			imageViewWeakReference = new WeakReference<ImageView>(imageView);
			this.isNeedProgress = isNeedProgress;
			this.id = id;
			this.downlistener = downlistener;
		}

		/**
		 * Actual download method.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			url = params[0];
			return downloadBitmap(url, isNeedProgress, id, downlistener);
		}

		/**
		 * Once the image is downloaded, associates it to the imageView
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled result becomes nulls, which addBitmapToCache ignores.
			if (isCancelled()) {
				bitmap = null;
				url = null;
			}
			imageCache.addBitmapToCache(url, bitmap);

			if (imageViewWeakReference != null) {
				ImageView imageView = imageViewWeakReference.get();
				// If the view was collected, imageView is null and getBitmapDownloaderTask returns
				// null, so the identity test fails and nothing is bound.
				BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
				// Only the task still named in the view's tag may bind; a view reused for another
				// URL holds a newer task. With a listener, the listener receives the bitmap
				// instead of the view.
				if (this == bitmapDownloaderTask) {
					if (downlistener != null) {
						downlistener.afterDownload(bitmap,
								downlistener.fromType);
					} else {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
			this.isFinish = true;
		}
	}

	public void recycle(String url) {
		if (url != null) {
			// The lookup may first move a soft entry into hardCache. Removing the entry before
			// recycle keeps later lookups from returning a recycled bitmap.
			Bitmap bitmap = imageCache.getBitmapFromCache(url);
			if (bitmap != null && !bitmap.isRecycled()) {
				imageCache.removeBitmapFromCache(url);
				bitmap.recycle();
				System.gc();
			}
		}
	}

	public boolean isNotLoading(String url) {
		BitmapDownloaderTask task = taskManager.get(url);
		if (task == null) {
			return true;
		} else {
			return false;
		}
	}

	public Bitmap getBitmapFromCache(String url) {
		return imageCache.getBitmapFromCache(url);
	}

	/**
	 * Download the specified image from the Internet.
	 * 
	 * @param url
	 *            The URL of the image to download.
	 * @param isNeedProgress
	 *            是否需要进度条
	 * @param id
	 *            当前itemListView的ID
	 * @return The downloaded bitmap or null if an error occurred.
	 */
	protected Bitmap downloadBitmap(String url, boolean isNeedProgress, int id,
			DownlaodImageListener downlistener) {
		// The disk copy is tried first. If it is missing, cannot be opened or fails to decode,
		// even from running out of memory, the code goes on to the network.
		File file = fileCache.getFromFileCache(url);
		Bitmap bitmap = null;
		if (null != file) {
			try {
				InputStream inputStream = new FlushedInputStream(
						new FileInputStream(file));
				bitmap = readBitMap(inputStream);
				System.gc();
			} catch (FileNotFoundException e) {
				bitmap = null;
			} catch (OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();
			}
			if (null != bitmap && !bitmap.isRecycled()) {
				if (downlistener != null) {
					downlistener.fromType = IMAGE_FROM_LOCAL;
				}
				return bitmap;
			}
		}

		// Registers a cookie spec named easy whose validate accepts every cookie, then sets this
		// client's cookie policy to it.
		CookieSpecFactory csf = new CookieSpecFactory() {
			@Override
			public CookieSpec newInstance(HttpParams httpParams) {
				return new BrowserCompatSpec() {
					@Override
					public void validate(Cookie cookie,
							CookieOrigin cookieOrigin)
							throws MalformedCookieException {
						// Oh, I am easy
					}
				};
			}
		};
		DefaultHttpClient httpClient = new DefaultHttpClient();

		httpClient.getCookieSpecs().register("easy", csf);
		httpClient.getParams().setParameter("http.protocol.cookie-policy",
				"easy");
		HttpGet getRequest;
		try {
			// A string the constructor cannot parse as a URI returns null without calling the
			// listener.
			getRequest = new HttpGet(url);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		try {
			HttpResponse httpResponse = httpClient.execute(getRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				Log.w(LOG_TAG, "Error " + statusCode
						+ " while retrieving bitmap from " + url);
				return null;
			}

			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				InputStream inputStream = null;
				try {
					inputStream = httpEntity.getContent();
					// getContentLength is negative when the length is unknown, and the cast keeps
					// that; the value goes to addToFileCache as the expected size.
					int filesize = (int) httpEntity.getContentLength();
					if (downlistener != null) {
						downlistener.fromType = IMAGE_FROM_NET;
					}
					// Both branches hand the stream to addToFileCache, the second after deleting
					// the old file. Decoding then reopens the same File, so addToFileCache must
					// write to that path.
					if (!file.exists()) {
						fileCache.addToFileCache(url, inputStream,
								filesize, id, isNeedProgress, downlistener);
					} else {
						file.delete();
						fileCache.addToFileCache(url, inputStream,
								filesize, id, isNeedProgress, downlistener);
					}
					InputStream fileStream = new FlushedInputStream(
							new FileInputStream(file));
					fileStream = new FlushedInputStream(fileStream);
					bitmap = readBitMap(fileStream);
					return bitmap;
				} catch (Exception e) {
					// Failures inside this block only set isBlock and end in the final return
					// null; downloadFail is called only from the outer catches.
					setTaskIsBlocked(downlistener);

					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					setTaskIsBlocked(downlistener);

					e.printStackTrace();
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
					httpEntity.consumeContent();
				}
			}
		} catch (IOException e) {
			// Transport failures mark the listener blocked, abort the request and report
			// downloadFail.
			setTaskIsBlocked(downlistener);
			getRequest.abort();
			Log.w(LOG_TAG, "I/O error while retrieving bitmap from " + url, e);
			if (downlistener != null) {
				downlistener.downloadFail(url);
			}
		} catch (IllegalStateException e) {
			setTaskIsBlocked(downlistener);
			getRequest.abort();
			Log.w(LOG_TAG, "Incorrect URL: " + url);
			if (downlistener != null) {
				downlistener.downloadFail(url);
			}
		} catch (Exception e) {
			setTaskIsBlocked(downlistener);
			getRequest.abort();
			Log.w(LOG_TAG, "Error while retrieving bitmap from " + url, e);
			if (downlistener != null) {
				downlistener.downloadFail(url);
			}
		}
		return null;
	}

	private void setTaskIsBlocked(DownlaodImageListener downlaodImageListener) {
		if (downlaodImageListener != null) {
			downlaodImageListener.isBlock = true;
		}
	}

	/**
	 * Decodes the stream as a purgeable RGB_565 bitmap.
	 */
	public static Bitmap readBitMap(InputStream inputStream) {
		// RGB_565 uses 2 bytes per pixel and no alpha, so a 100x100 image takes 20,000 bytes
		// instead of 40,000 with ARGB_8888. decodeStream returns null for data it cannot decode.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565; // 表示16位位图
														// 565代表对应三原色占的位数
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		return BitmapFactory.decodeStream(inputStream, null, opt);
	}
}
