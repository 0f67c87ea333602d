/*
 * Queries the package manager for installed apps and launches other apps. getAllApplications walks
 * every installed package, keeps those that filterApp accepts, and maps each package name to an
 * AppInfo with its version name and code. The start methods build launch intents either from a
 * package name or from an action plus "key,value" extras.
 */
package com.obvevo.recreation.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.obvevo.recreation.entity.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackageUtils {

	/**
	 * 取得非系统应用的包名、版本等信息于Map中
	 * 
	 * @param context
	 * @return
	 */
	public static Map<String, AppInfo> getAllApplications(final Context context) {
		// Keyed by package name, so each package appears once; an empty map comes back when there
		// is no package manager.
		Map<String, AppInfo> maps = new HashMap<String, AppInfo>();
		final PackageManager pm = context.getPackageManager();
		if (pm != null) {
			final List<PackageInfo> appPackage = pm.getInstalledPackages(0);
			for (int i = 0; i < appPackage.size(); i++) {
				final PackageInfo packageInfo = appPackage.get(i);
				if (filterApp(packageInfo.applicationInfo)) {
					final AppInfo appInfo = new AppInfo();
					appInfo.setPackage_name(packageInfo.packageName);
					appInfo.setVersion(packageInfo.versionName);
					appInfo.setVersionCode(packageInfo.versionCode);
					maps.put(packageInfo.packageName, appInfo);
				}
			}
		}
		return maps;
	}

	/**
	 * Accepts user-installed apps and system apps that have received an update, and rejects
	 * untouched system apps. For example, FLAG_SYSTEM alone gives false, while FLAG_SYSTEM plus
	 * FLAG_UPDATED_SYSTEM_APP gives true.
	 */
	public static boolean filterApp(ApplicationInfo info) {
		if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
			return true;
		} else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 通过packageName启动相应的App
	 * 
	 * @param packName
	 * @param context
	 */
	public static void startApp(final String packName, Context context) {
		PackageManager pm = context.getPackageManager();
		// Null when the package is absent or has no launcher activity; then nothing is started.
		Intent packageIntent = pm.getLaunchIntentForPackage(packName);
		if (packageIntent != null) {
			// NEW_TASK lets the launch work from a context that is not an activity.
			packageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(packageIntent);
		}
	}

	public static void startAppByAction(String action, Context context,
			ArrayList<String> extraData){
		Intent i = new Intent(action, Uri.parse("plugin://Action启动游戏"));
		for(String data : extraData){
			// Each entry is split on commas and only the first two pieces are used, e.g. "uid,42"
			// gives extra uid="42". An entry with no comma throws ArrayIndexOutOfBoundsException.
			String[] array = data.split(",");
			i.putExtra(array[0], array[1]);
		}
		i.addCategory(Intent.CATEGORY_DEFAULT);
		context.startActivity(i);
	}

	/**
	 * 获取程序的版本号
	 * 
	 * @param context
	 * @return
	 */
	public static int getAppVersionCode(Context context) {
		// Stays 0 if the app's own package cannot be found.
		int versionCode = 0;
		// 获取软件版本，对应AndroidManifest.xml下android:versionCode
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packinfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionCode = packinfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
}
