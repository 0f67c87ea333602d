/*
 * Reads a string value from the meta-data of this application's manifest entry.
 */
package com.obvevo.recreation.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取AndroidManifest中application的meta-data
 */
public class ManifestMetaData {

	/**
	 * @return 字符串值, 没有该项时返回null
	 */
	public static String getString(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the application declares no meta-data. A missing key or a
			// non-string value also gives null from getString.
			if (ai.metaData != null) {
				return ai.metaData.getString(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
