/*
 * Static helpers that save bitmaps as PNG files, upload a file as a multipart post, check and
 * launch a downloaded APK install, and read a stored install id. saveMyBitmap and uploadFile both
 * branch on the shared static UserInfoActivity.tag, which picks the head or background file name
 * and the form field name, so that tag must be set before either is called. getInstallId reads its
 * id from disk once and then keeps it in a static field for every later call.
 */
package com.obvevo.recreation.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.obvevo.recreation.MainActivity;
import com.obvevo.recreation.R;
import com.obvevo.recreation.UserInfoActivity;
import com.obvevo.recreation.db.DownloadApkDao;
import com.obvevo.recreation.entity.FormFile;
import com.obvevo.recreation.threads.IPostFinish;
import com.obvevo.recreation.threads.PostAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

public class FileUtils {
	public final static int BIG_PIC = 1;
	public final static int SMALL_PIC = 2;
	public static Bitmap bmp;

	/**
	 * True only for the read-write mounted state; a read-only mount gives false.
	 */
	public static boolean sdcardExist() {
		String sStorageState = android.os.Environment.getExternalStorageState();
		return android.os.Environment.MEDIA_MOUNTED.equals(sStorageState);
	}

	/**
	 * Writes the PNG twice: to the external face directory when storage is mounted, then always to
	 * the app's internal files directory, so the returned File is the internal copy when tag is 0
	 * or 1.
	 */
	static public File saveMyBitmap(Bitmap mBitmap, Activity act) {
		File f = null;
		FileOutputStream fOut = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Tag 0 stores the head image as myhead.png and tag 1 the background as imgbg.png.
			if (UserInfoActivity.tag == 0) {
				f = new File(MainActivity.FACE_DIR + "myhead.png");
			}
			if (UserInfoActivity.tag == 1) {
				f = new File(MainActivity.FACE_DIR + "imgbg.png");
			}
			try {
				f.createNewFile();
				fOut = new FileOutputStream(f);
				mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			if (UserInfoActivity.tag == 0) {
				f = new File(act.getFilesDir(), "myhead.png");
				if (f != null && f.exists()) {
					// The old file is deleted first because openFileOutput uses MODE_APPEND, which
					// would otherwise add the new PNG after the old bytes.
					act.deleteFile("myhead.png");
				}
				fOut = act.openFileOutput("myhead.png",
						Context.MODE_APPEND);
				mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
				fOut.close();
			}
			if (UserInfoActivity.tag == 1) {
				f = new File(act.getFilesDir(), "imgbg.png");
				if (f != null && f.exists()) {
					act.deleteFile("imgbg.png");
				}
				fOut = act.openFileOutput("imgbg.png",
						Context.MODE_APPEND);
				mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
				fOut.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return f;
	}

	/**
	 * 上传图片
	 */
	public static void uploadFile(File file, Activity act,
			Map<String, String> params, IPostFinish fUplaod, String postfixUrl) {
		Log.i("uploadFile", "upload start");
		try {
			// The target URL is the request_address string resource followed by postfixUrl.
			String requestUrl = act.getString(R.string.request_address)
					+ postfixUrl;

			FormFile formfile = null;
			if (file != null) {
				// Tags 0 and 2 send the file under the field "image" and tag 1 under "cover"; any
				// other tag leaves formfile null.
				if (UserInfoActivity.tag == 0) {
					formfile = new FormFile(file.getName(), file, "image",
							"application/octet-stream");
				}
				if (UserInfoActivity.tag == 2) {
					formfile = new FormFile(file.getName(), file, "image",
							"application/octet-stream");
				}
				if (UserInfoActivity.tag == 1) {
					formfile = new FormFile(file.getName(), file, "cover",
							"application/octet-stream");
				}
			} else {
				// With no file, an empty FormFile is still sent, so the post carries only params.
				formfile = new FormFile("", new byte[0], "", null);
			}
			// The form file, params and callback fUplaod go to PostAsyncTask, which is started
			// with the URL; exceptions raised while building or starting it are only logged.
			new PostAsyncTask(params, formfile, fUplaod).execute(requestUrl);
		} catch (Exception e) {
			Log.i("uploadFile", "upload error");
			e.printStackTrace();
		}
		Log.i("uploadFile", "upload end");
	}

	public static boolean apkFileIsCanInstall(Context ctx, File downloadFile,
			String package_name) {
		boolean bool = false;
		if (downloadFile != null && downloadFile.exists()) {
			DownloadApkDao ddao = new DownloadApkDao(ctx);
			try {
				FileInputStream fis = new FileInputStream(downloadFile);
				// available() is taken as the file's byte count and compared with the size
				// DownloadApkDao holds for package_name; for example, 1048576 on disk and 1048576
				// recorded gives true. A missing file or any I/O error gives false.
				int downloadSize = fis.available();
				int dbSize = ddao.find(package_name);
				if (downloadSize == dbSize) {
					bool = true;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bool;
	}

	/**
	 * 安装软件
	 */
	public static void goInstallApk(String sFileNamePath, Context ctx) {
		Intent it = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a non-Activity Context start the installer.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.setDataAndType(Uri.parse("file://" + sFileNamePath),
				"application/vnd.android.package-archive");
		ctx.startActivity(it);
	}

	/**
	 * 把bitmap保存到制定路径
	 */
	public static boolean saveBitmapToFile(String filePath, Bitmap bmp)
			throws IOException {
		boolean isSucc = false;
		File file = new File(filePath);
		// If the file already exists, createNewFile does nothing and the stream below truncates
		// it; an IOException here reaches the caller.
		file.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			// Set only after compress and flush both return without an IOException.
			isSucc = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isSucc;
	}

	public static final String INSTALLATION_DIR = "/adsdk/data/";
	private static final String INSTALLATION_FILE = "MAD-MANIFEST";
	/**
	 * Cached id shared by every getInstallId call once a read succeeds.
	 */
	private static String install_id = null;

	public static String getInstallId(Context context) {
		if (install_id == null) {
			File installation = new File(context.getFilesDir(),
					INSTALLATION_FILE);
			try {
				// Lookup order is the internal MAD-MANIFEST, then the same name under
				// INSTALLATION_DIR on external storage; if neither exists, reading the internal
				// file throws and the id becomes null.
				if (!installation.exists()) {
					File sd_installation = getSdcardUUIDFile();
					if (!sd_installation.exists()) {
						install_id = readInstallationFile(installation);
					} else {
						install_id = readInstallationFile(sd_installation);
					}
				} else {
					install_id = readInstallationFile(installation);
				}
			} catch (Exception e) {
				install_id = null;
			}
		}
		// Only the first comma-separated field is kept and cached, so "abc,123" becomes "abc"; an
		// empty file returns "".
		if (install_id != null && install_id.length() > 0) {
			String[] parts = install_id.split(",");
			install_id = parts[0];
		}
		return install_id;
	}

	private static File getSdcardUUIDFile() {
		String rootPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		File sdUUIDFile = new File(rootPath + INSTALLATION_DIR
				+ INSTALLATION_FILE);
		return sdUUIDFile;
	}

	private static String readInstallationFile(File installation)
			throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		// The buffer is sized to the whole file, which is read fully and decoded with the platform
		// default charset.
		byte[] bytes = new byte[(int) f.length()];
		try {
			f.readFully(bytes);
		} finally {
			f.close();
		}
		return new String(bytes);
	}
}
