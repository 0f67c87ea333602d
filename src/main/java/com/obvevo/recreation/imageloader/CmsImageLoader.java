/*
 * Loads content images into ImageViews through the ImageDownloader core and tracks which URL each
 * view wants, so results land on the right view and bitmaps can be freed as a list scrolls.
 * loadImage records the wanted URL and serves memory hits at once; otherwise it starts at most one
 * CmsImageTask per URL. That task downloads in the background, scales the image down to
 * contentWidth, caches it, and then updates every view still wanting that URL. batRecycle and
 * recycleAll free only bitmaps that this loader cached, clearing their views first.
 */
package com.obvevo.recreation.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.obvevo.recreation.cminterface.ILoadImageFinishPerform;
import com.obvevo.recreation.threads.SafeAsyncTask;
import com.obvevo.recreation.util.ImageCache;
import com.obvevo.recreation.util.ImageDownloader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * CMS 内容图片加载器，下载和缓存用 util.ImageDownloader 的加载核心（先文件缓存，再网络）。
 * 调用 loadImage 前，调用者把 ILoadImageFinishPerform 设为 ImageView 的 tag：
 * 图片加载结束（成功或失败）后，在 UI 线程调用它的 perform()。
 */
public class CmsImageLoader extends ImageDownloader {
	/** 批量回收时，离当前位置不超过这么多条的图片保留 */
	private static final int KEEP_RANGE = 5;
	/**
	 * Built on the first getInstance call, so the first Context passed is the one kept.
	 */
	private static CmsImageLoader imageLoader;
	/** 图片显示宽度，比它宽的图片缩小到这个宽度，0 表示不缩放 */
	private int contentWidth = 0;
	/** 每个 ImageView 最近一次要显示的图片地址 */
	private final Map<ImageView, String> imageViews = new WeakHashMap<ImageView, String>();
	/** 正在加载的图片地址 */
	private final Set<String> loadingUrls = new HashSet<String>();
	/** 本加载器放进内存缓存的图片地址 */
	private final Set<String> loadedUrls = new HashSet<String>();

	private CmsImageLoader(Context context) {
		super(context);
	}

	public static CmsImageLoader getInstance(Context context) {
		if (imageLoader == null) {
			imageLoader = new CmsImageLoader(context);
		}
		return imageLoader;
	}

	public ImageCache getImageCache() {
		return imageCache;
	}

	public void setContentWidth(int contentWidth) {
		this.contentWidth = contentWidth;
	}

	/**
	 * 内存里有就直接显示；否则先显示 defaultRes，再去加载。tag 的 getBoolean() 为 true
	 * （列表正在滑动）时先不加载，列表停下后适配器刷新会再调用这里。
	 */
	public void loadImage(String url, ImageView imageView, int defaultRes) {
		// Recorded first so that a reused view only ever receives its newest URL: getImageViews
		// matches on the latest entry, and a late task for an older URL skips this view.
		imageViews.put(imageView, url);
		Bitmap bitmap = imageCache.getBitmapFromCache(url);
		// A recycled bitmap counts as a miss, since drawing it would fail.
		if (bitmap != null && !bitmap.isRecycled()) {
			imageView.setImageBitmap(bitmap);
			perform(imageView);
			return;
		}
		imageView.setImageResource(defaultRes);
		if (!isHttpUrl(url)) {
			// 和 ImageDownloader.download 一样，不是 http 地址就当作加载失败
			perform(imageView);
			return;
		}
		Object tag = imageView.getTag();
		if (tag instanceof ILoadImageFinishPerform
				&& ((ILoadImageFinishPerform) tag).getBoolean()) {
			return;
		}
		// load deduplicates requests, so many views asking for the same URL share one download.
		load(url);
	}

	/**
	 * 批量处理列表图片。isRecycle 为 true：回收离 position 超过 KEEP_RANGE 条的图片；
	 * 为 false：重新加载 position 附近已被回收、又有 ImageView 在等的图片。
	 */
	public void batRecycle(int position, List<String> urlList, boolean isRecycle) {
		// Index i is taken as the list position, so urlList must follow adapter order. For
		// example, position 10 keeps indexes 5 to 15, and a recycle pass frees 0 to 4 and 16
		// onward.
		for (int i = 0; i < urlList.size(); i++) {
			String url = urlList.get(i);
			boolean near = Math.abs(i - position) <= KEEP_RANGE;
			if (isRecycle && !near) {
				recycleImage(url);
			} else if (!isRecycle && near && isHttpUrl(url)
					&& imageViews.containsValue(url)) {
				// Reloads only when the memory copy is gone, and load also skips URLs that are
				// already in flight.
				Bitmap bitmap = imageCache.getBitmapFromCache(url);
				if (bitmap == null || bitmap.isRecycled()) {
					load(url);
				}
			}
		}
	}

	/**
	 * 回收本加载器加载过的全部图片
	 */
	public void recycleAll() {
		// Iterates over a copy because recycleImage removes entries from loadedUrls.
		for (String url : new ArrayList<String>(loadedUrls)) {
			recycleImage(url);
		}
		// After this, tasks still running find no view to update. Their bitmaps are still cached
		// and added to loadedUrls.
		imageViews.clear();
	}

	private static boolean isHttpUrl(String url) {
		return url != null && url.startsWith("http://");
	}

	private void load(String url) {
		// Set.add returns false for a URL that is already loading, so a second request starts no
		// task. onPostExecute removes the entry.
		if (loadingUrls.add(url)) {
			new CmsImageTask().execute(url);
		}
	}

	/**
	 * 先把显示这张图的 ImageView 清空（画已回收的位图会出错），再回收
	 */
	private void recycleImage(String url) {
		// Skips URLs this loader did not cache, which leaves other loaders' bitmaps in the shared
		// cache alone. The removal also makes a repeat call a no-op.
		if (url == null || !loadedUrls.remove(url)) {
			return;
		}
		for (ImageView imageView : getImageViews(url)) {
			imageView.setImageBitmap(null);
		}
		recycle(url);
	}

	private List<ImageView> getImageViews(String url) {
		List<ImageView> views = new ArrayList<ImageView>();
		for (Map.Entry<ImageView, String> entry : imageViews.entrySet()) {
			if (url.equals(entry.getValue())) {
				views.add(entry.getKey());
			}
		}
		return views;
	}

	/**
	 * Runs for both success and failure, and views without an ILoadImageFinishPerform tag are
	 * skipped.
	 */
	private static void perform(ImageView imageView) {
		Object tag = imageView.getTag();
		if (tag instanceof ILoadImageFinishPerform) {
			((ILoadImageFinishPerform) tag).perform();
		}
	}

	class CmsImageTask extends SafeAsyncTask<String, Void, Bitmap> {
		private String url;

		@Override
		protected Bitmap doInBackground(String... params) {
			// Stored on the task because onPostExecute receives only the bitmap.
			url = params[0];
			Bitmap bitmap = downloadBitmap(url, false, 0, null);
			// Keeps the aspect ratio: a 1200x800 image with contentWidth 600 becomes 600x400. The
			// height is at least 1, so a very wide image still yields a valid bitmap.
			if (bitmap != null && contentWidth > 0 && bitmap.getWidth() > contentWidth) {
				int height = Math.max(1, bitmap.getHeight() * contentWidth / bitmap.getWidth());
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, contentWidth, height, true);
				// createScaledBitmap returns a new bitmap here because the width changes, so
				// recycling the original leaves the result intact.
				bitmap.recycle();
				bitmap = scaled;
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Removed even when the load fails, so a later request can retry.
			loadingUrls.remove(url);
			if (bitmap != null) {
				imageCache.addBitmapToCache(url, bitmap);
				loadedUrls.add(url);
			}
			// Every view still mapped to this URL gets the image. perform() runs even when bitmap
			// is null, which leaves the default image showing.
			for (ImageView imageView : getImageViews(url)) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
				perform(imageView);
			}
		}
	}
}
