/*
 * Saves downloaded streams as files in the image cache directory, one file per URL, and can empty
 * that directory. Both addToFileCache variants map the URL to a file name, copy the stream in 1 KB
 * chunks, and delete the file if the copy fails, so no partial file is left. One variant also
 * reports percent progress to a DownlaodImageListener. getFromFileCache only builds the path and
 * does not check that the file exists.
 */
package com.obvevo.recreation.util;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCache {
	private static final String LOG_TAG = FileCache.class.getSimpleName();
	private File cacheDir;
	private Context mContext;

	// 获取缓存图片的存放路径
	public FileCache(Context context) {
		// The directory is created only here, and later writes assume it still exists.
		cacheDir = new File(DirectoryUtil.getImageCacheDir(context));
		if (!cacheDir.exists())
			cacheDir.mkdirs();
		mContext = context;
	}

	// 将输入流写入指定URL对应的缓存文件，并回调下载进度
	public void addToFileCache(String url, InputStream inputStream,
			int filesize, int id, boolean isNeedProgress,
			DownlaodImageListener downlistener) {
		File file = getFromFileCache(url);
		OutputStream outputStream = null;
		try {

			// Opening the stream truncates any existing file for the same URL, so a new download
			// replaces the old one.
			outputStream = new FileOutputStream(file);

			if (!copyStream(inputStream, outputStream, filesize, id, isNeedProgress,
					downlistener))
				file.delete();// 读或写失败，不留下不完整的缓存文件
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} finally {
			try {
				// The output stream is always closed here, but the input stream is left open for
				// the caller to close.
				if (outputStream != null)
					outputStream.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}

	}
	// 获取指定URL对应的缓存文件
	public File getFromFileCache(String url) {

		String filename = urlToFileName(url);
		
		File f = new File(cacheDir, filename);

		return f;

	}
	
	/**
	 * 清空整个文件缓存
	 */
	public void clearCache() {
		File[] files = cacheDir.listFiles();
		// listFiles returns null if the directory is missing or unreadable, and then nothing is
		// deleted.
		if (null == files) {
			return;
		}
		for (File f : files) {
			// Only direct children are deleted, and a subdirectory that still has files in it is
			// not removed.
			f.delete();
		}
	}
	private String urlToFileName(String url) {
		String realFileName = "";
		if (url.length() > 0) {
			// The name is the last path segment joined to the file name. For ".../img/a/b.jpg" the
			// code cuts back to ".../img/a", takes "a", and returns "ab.jpg".
			int lastIndex = url.lastIndexOf('/');
			String tmpUrl = url.substring(0,lastIndex);
			
			lastIndex = tmpUrl.lastIndexOf('/');
			String lastDir = tmpUrl.substring(lastIndex+1);
			realFileName = lastDir+url.substring(url.lastIndexOf('/')+1);
		}
		return realFileName;
	}
	private boolean copyStream(InputStream input, OutputStream output,
			int filesize, int id, boolean isNeedProgress,
			DownlaodImageListener downlistener) {

		try {
			int down_size = 0;
			byte[] bytes = new byte[1024];
			int count = 0;
			while ((count = input.read(bytes, 0, 1024)) != -1) {
				down_size += count;
				// Integer percent of the bytes read against filesize. For example, 512 of 2048
				// bytes gives 25, reported before that chunk is written.
				int curProgress = (down_size * 100) / filesize;
				if (downlistener != null)
					downlistener.inDownloading(curProgress, 100);
				output.write(bytes, 0, count);
			}
			return true;
		} catch (Exception ex) {

			ex.printStackTrace();
			return false;
		}
	}

	public void addToFileCache(String url, InputStream inputStream) {
		File file = getFromFileCache(url);
		OutputStream outputStream = null;
		try {

			outputStream = new FileOutputStream(file);

			if (!copyStream(inputStream, outputStream))
				file.delete();// 读或写失败，不留下不完整的缓存文件
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} finally {
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}

	}

	/**
	 * Same copy loop with no progress reporting. Any read or write exception makes it return
	 * false.
	 */
	private boolean copyStream(InputStream input, OutputStream output) {
		try {
			byte[] bytes = new byte[1024];
			int count = 0;
			while ((count = input.read(bytes, 0, 1024)) != -1) {
				output.write(bytes, 0, count);
			}
			return true;
		} catch (Exception ex) {

			ex.printStackTrace();
			return false;
		}
	}
}
