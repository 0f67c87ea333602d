/*
 * Collects device and app version details once, turns them into signed request strings, and shows
 * the update dialog that either installs an already downloaded APK or asks the download service to
 * fetch it. getNewParamsInfo fills one static NewParamsInfo on its first call, and every other
 * method reads that cached object. The update click goes through three checks in turn: SD card
 * present, cached APK installable, and no running task in FileDownloadTaskManager.
 */
package com.obvevo.recreation.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.obvevo.recreation.entity.NewParamsInfo;
import com.obvevo.recreation.entity.UpdateAppInfo;
import com.obvevo.recreation.service.IDownloadService;
import com.obvevo.recreation.threads.DownloadTask;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CommonUtil {
	private static final String TAG = "CommonUtil";
	/**
	 * Filled on the first getNewParamsInfo call and never reset, so later calls return the same
	 * object whatever Context they pass.
	 */
	private static NewParamsInfo mDeviceInfo = null;
	public static NewParamsInfo getNewParamsInfo(Context context) {
		if (mDeviceInfo == null) {
			mDeviceInfo = new NewParamsInfo();
			mDeviceInfo.setBrand(android.os.Build.MANUFACTURER);
			mDeviceInfo.setModel(android.os.Build.MODEL);
			// os_version takes the build codename, while system_version takes the release string.
			mDeviceInfo.setOs_version(Build.VERSION.CODENAME);
			mDeviceInfo.setSystem_version(Build.VERSION.RELEASE);
			PackageInfo packageInfo = null;
			try {
				packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			mDeviceInfo.setApp_version(packageInfo.versionName);
			mDeviceInfo.setApp_code(packageInfo.versionCode);
		}
		return mDeviceInfo;
	}
	public static String getAllParamSign(String params, int api , Context context) {
		NewParamsInfo paramsInfo = getNewParamsInfo(context);
		try {
			// Appends brand, URL-encoded model, codename, version name and version code in that
			// order before signing with SignUtil for the given api. The signature covers exactly
			// this string, so the order must not change. If encoding throws, params stays as
			// passed in and is signed as is.
			params = params + paramsInfo.getBrand() + URLEncoder.encode(paramsInfo.getModel(),"UTF-8")
					+ paramsInfo.getOs_version()+paramsInfo.getApp_version() + paramsInfo.getApp_code();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.d(TAG , "all params: " + params);
		return SignUtil.sign(params, api);
	}
	

	/**
	 * 弹出更新对话框
	 * 
	 * @param context
	 * @param updateInfo
	 */
	public static void showUpdateDialog(final Context context,
			final UpdateAppInfo updateInfo , final IDownloadService iService , final int size) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("姐闷儿更新提示");

		builder.setMessage(updateInfo.getDescription());
		builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				return;
			}
		});

		builder.setPositiveButton("现在升级", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				
				if (DirectoryUtil.isExistSdcard()) {
					FileDownloadTaskManager downloaderManager = FileDownloadTaskManager
							.getInstance();
					if (updateInfo.getDownload_url() != null) {
						// The expected APK path is the download dir followed by the package name,
						// the version code and ".apk", so version code 12 gives
						// "<dir><package>12.apk".
						File apkFile = new File(
								DirectoryUtil.getDownloadApkDir()
										+ context.getPackageName()
										+ updateInfo.getVersion_code()
										+ ".apk");

						// If a matching APK from an earlier download is already there and
						// installable, it is installed straight away and no new download is
						// queued.
						if (FileUtils.apkFileIsCanInstall(context, apkFile, context.getPackageName())) {
							FileUtils.goInstallApk(apkFile.getAbsolutePath(),
									context);

						} else {
							DownloadTask downloader = downloaderManager.get(context
									.getPackageName());
							// A download is queued only when no task is registered under the
							// package name or the registered task has finished. While a task is
							// still running the click does nothing.
							if (downloader == null
									|| (downloader != null && downloader.isFinish)) {
								iService.callAddDownloadTask(context.getPackageName(),
										updateInfo.getDownload_url(),
										"姐闷儿",
										updateInfo.getVersion_code() + "",
										size);
								
							}
						}

					} else {
						ToastUtil.showToast(context, "下载路径错误", Toast.LENGTH_SHORT);
					}

				} else {
					ToastUtil.showToast(context, "请检查SD卡!", Toast.LENGTH_SHORT);
				}
			}
		});
		builder.create().show();

	}
	/**
	 * Uses the same fields as getAllParamSign, but the model is not URL-encoded and nothing is
	 * signed. Returns null only if building the string throws.
	 */
	public static String getNewParamsStr(Context context) {
		String params = null;
		NewParamsInfo paramsInfo = getNewParamsInfo(context);
		try {
			params = paramsInfo.getBrand() + paramsInfo.getModel() +
					paramsInfo.getOs_version()+paramsInfo.getApp_version() + paramsInfo.getApp_code();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return params;
	}
	
}
