/*
 * Reads string values from the app manifest's meta-data. The app key and the channel both go
 * through one lookup that asks the package manager for this package's info with meta-data
 * included, and any failure yields null.
 */
package com.peltaren.mob.track.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class AppMetaData {
	
	public static String getAppKey(Context ctx)
	{
		return AppMetaData.readMetaData(ctx, "MAD_APP_KEY");
	}
	private static String readMetaData(Context ctx, String key)
	{	String value = null;
		PackageManager pm = ctx.getPackageManager();
		try
		{
			ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			
			Bundle bundle = ai.metaData;
			// If the manifest declares no meta-data the bundle is null, so the exception is caught
			// and null is returned.
			value = bundle.getString(key);
		}
		catch (Exception ex)
		{
			Logger.error("MobileTracker", "Fail to get app channel!");
		}
		return value;
	}
	
	public static String getAppChannel(Context ctx)
	{
		return AppMetaData.readMetaData(ctx, "MAD_APP_CHANNEL");
	}
}
