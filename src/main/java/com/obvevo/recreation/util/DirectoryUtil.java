/*
 * Builds paths under external storage for downloads and saved images, creating each folder on
 * demand. The image cache uses internal cache storage instead. Every returned path ends with a
 * separator, so callers append file names directly.
 */
package com.obvevo.recreation.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用在SD卡上的目录: SD卡/JieMen/...
 */
public class DirectoryUtil {

	/**
	 * SD卡是否可用
	 */
	public static boolean isExistSdcard() {
		return FileUtils.sdcardExist();
	}

	/**
	 * apk下载目录, 以分隔符结尾
	 */
	public static String getDownloadApkDir() {
		// Creates the folder on each call if missing; the mkdirs result is not checked, so the
		// path may still not exist.
		return makeDir(getAppDir() + Constant.DOWNLOAD_APK_DIR + File.separator);
	}

	/**
	 * 保存图片的目录, 以分隔符结尾
	 */
	public static String getSaveCmsPicPath() {
		return makeDir(getAppDir() + Constant.DOWNLOAD_CMS_DIR + File.separator);
	}

	/**
	 * 图片缓存目录: 应用的cache目录本身, 清除缓存和每周清理的就是这里
	 */
	public static String getImageCacheDir(Context context) {
		// Not created here, since the system provides the cache directory.
		return context.getCacheDir().getAbsolutePath() + File.separator;
	}

	private static String getAppDir() {
		// Depends only on external storage, so no Context is needed.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Constant.PACK_NAME
				+ File.separator;
	}

	private static String makeDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}
}
