/*
 * Collects device and environment facts as plain values or text for reporting. Some come from
 * system services: last known location, network state and type, the carrier APN proxy, external
 * storage state and screen orientation. Others come from running dumpsys for this process, from
 * reflection over public fields, or from the package manager's feature list. getApnProxy relies on
 * getNetworkType to skip wifi. InstallIdStore uses isSdCardMounted to decide whether to keep
 * external copies. Most failures are logged and turned into null, false or a fallback value rather
 * than thrown.
 */
package com.peltaren.mob.track.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;

public final class SystemInfo {

	/**
	 * Selects whether getLocation returns the fix unchanged, rounded to six decimals, or not at
	 * all.
	 */
	public static enum LocationAwareness {
		LOCATION_AWARENESS_NORMAL, LOCATION_AWARENESS_TRUNCATED, LOCATION_AWARENESS_DISABLED
	}

	private static Location getLocation(Context context,
			LocationAwareness locationAwareness) {
		Location truncated = null;
		Location deviceLocation = null;

		// Disabled awareness skips the location service entirely and ends with null.
		if (locationAwareness != LocationAwareness.LOCATION_AWARENESS_DISABLED) {
			LocationManager lm = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			if (lm != null) {
				Location gpsLoc = null;
				try {
					// Each provider is queried separately. A missing permission or provider only
					// leaves that fix null, so the other can still be used.
					gpsLoc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				} catch (SecurityException e) {
					Logger.error("MobileTracker",
							"Failed to retrieve GPS location: access appears to be disabled.");
				} catch (IllegalArgumentException e) {
					Logger.error("MobileTracker", "Failed to retrieve GPS location: device has no GPS provider.");
				}

				Location networkLoc = null;
				try {
					networkLoc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				} catch (SecurityException e) {
					Logger.error("MobileTracker", "Failed to retrieve network location: access appears to be disabled.");
				} catch (IllegalArgumentException e) {
					Logger.error("MobileTracker", "Failed to retrieve network location: device has no network provider.");
				}

				// Prefer the most recent of the two fixes
				if (gpsLoc != null || networkLoc != null) {
					if (gpsLoc != null && networkLoc != null) {
						// Ties go to the network fix, because only a strictly newer GPS time wins.
						if (gpsLoc.getTime() > networkLoc.getTime())
							deviceLocation = gpsLoc;
						else
							deviceLocation = networkLoc;
					} else if (gpsLoc != null)
						deviceLocation = gpsLoc;
					else
						deviceLocation = networkLoc;

					if (locationAwareness == LocationAwareness.LOCATION_AWARENESS_TRUNCATED) {
						truncated = new Location(deviceLocation);
						// Rounds to six decimal places with half-down ties. For example 12.3456785
						// becomes 12.345678. The copy keeps the original fix's other fields.
						BigDecimal latTruncated = BigDecimal.valueOf(
								deviceLocation.getLatitude()).setScale(6,
								BigDecimal.ROUND_HALF_DOWN);
						truncated.setLatitude(latTruncated.doubleValue());

						BigDecimal lngTruncated = BigDecimal.valueOf(
								deviceLocation.getLongitude()).setScale(6,
								BigDecimal.ROUND_HALF_DOWN);
						truncated.setLongitude(lngTruncated.doubleValue());

						return truncated;
					} else {
						return deviceLocation;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Runs "dumpsys meminfo <pid>" for this process and returns its output line by line, or null
	 * if the command cannot be run or read.
	 */
	public static String getMemoryInfo() {
		StringBuilder sb = new StringBuilder();
		try {
			List<String> commandLine = new ArrayList<String>();
			commandLine.add("dumpsys");
			commandLine.add("meminfo");
			commandLine.add(Integer.toString(android.os.Process.myPid()));

			Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[commandLine.size()]));
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			String line;
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
		} catch (IOException e) {
			Logger.error("MobileTracker", e.toString());
			return null;
		}
		return sb.toString();
	}

	/**
	 * Lists each public field as "name=value", one per line, with N/A for fields that cannot be
	 * read or hold null. Only static fields can be read, since null is passed as the instance.
	 */
	public static String dumpStaticFields(Class cls) {
		StringBuilder sb = new StringBuilder();
		for (Field f : cls.getFields()) {
			sb.append(f.getName()).append("=");
			try {
				sb.append(f.get(null).toString());
			} catch (IllegalArgumentException e) {
				sb.append("N/A");
			} catch (IllegalAccessException e) {
				sb.append("N/A");
			} catch (NullPointerException e) {
				sb.append("N/A");
			}
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * True only when an active network was obtained and reports connected. Any Throwable is logged
	 * at info level and counts as not connected.
	 */
	public static boolean isNetworkConnected(Context ctx) {
		NetworkInfo network = null;
		try {
			if (ctx.checkCallingPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_DENIED) {
				ConnectivityManager connectivityManager = (ConnectivityManager) ctx
						.getSystemService("connectivity");
				if (connectivityManager != null) {
					network = connectivityManager.getActiveNetworkInfo();
				}
			}
		} catch (Throwable e) {
			Logger.info("MobileTracker", e.toString());
		}

		return network != null && network.isConnected();
	}

	public static String getLocationText(Context context) {
		Location locationObj = getLocation(context,
				LocationAwareness.LOCATION_AWARENESS_NORMAL);
		String location = null;

		if (locationObj != null) {
			// Formats as "<latitude>,<longitude>" using Java's default double text, e.g.
			// "31.2,121.5". It is null when no provider has a fix.
			location = locationObj.getLatitude() + "," + locationObj.getLongitude();
		}

		return location;
	}

	public static boolean isSdCardMounted() {
		String state = Environment.getExternalStorageState();
		// "mounted" is the platform's value for readable and writable external storage. Any other
		// state counts as not mounted.
		return state.equals("mounted");
	}

	/**
	 * Returns the preferred APN's proxy, or null on wifi, when there is no preferred APN row, when
	 * the platform denies reading it, or when the row has no usable proxy.
	 */
	public static HttpHost getApnProxy(Context context) {
		Cursor cursor = null;
		try {
			String type = getNetworkType(context);
			// Wifi connections skip the APN lookup and return null at once.
			if (type != null && type.equals("wifi")) {
				Logger.debug("network type is wifi, don't read apn.");
				return null;
			}

			Uri preferAPN = Uri
					.parse("content://telephony/carriers/preferapn");
			cursor = context.getContentResolver().query(preferAPN, null, null,
					null, null);
			// Only the first row of the preferred-APN query is used.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();

				String proxyAddress = cursor.getString(cursor
						.getColumnIndexOrThrow("proxy"));
				int proxyPort = cursor.getInt(cursor
						.getColumnIndexOrThrow("port"));
				String apn = cursor.getString(cursor.getColumnIndexOrThrow("apn"));
				Logger.debugWithTag("MobileTracker", "Current apn: " + apn);
				Logger.debugWithTag("MobileTracker", "proxy:  " + proxyAddress+ ":" + proxyPort);
				// A proxy is returned only when the address is non-blank, the port is non-zero and
				// the APN name is not "ctwap" in any letter case.
				if (proxyAddress != null
						&& !proxyAddress.trim().equals(""))
					if ((proxyPort != 0) && (!apn.equalsIgnoreCase("ctwap"))) {
						Logger.debugWithTag("MobileTracker",
								"Network accessing through proxy:"
										+ proxyAddress + "| port:" + proxyPort);
						return new HttpHost(proxyAddress, proxyPort);
					}
			}
		} catch (IllegalArgumentException e) {
			Logger.error("MobileTracker", "获取APN失败。");
		} catch (SecurityException e) {
			Logger.error("MobileTracker", "获取APN失败。");
		} finally {
			// The cursor is closed on every path that opened it, including the early proxy return.
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * Returns "wifi", the mobile subtype name (or "gprs" when the platform gives none), or
	 * "unknown". "unknown" covers missing permission, no active network and any other connection
	 * type.
	 */
	public static String getNetworkType(Context context) {
		String type = "unknown";

		if (context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_DENIED) {
			Logger.debug("Cannot access user's network type.  Permissions are not set.");
		} else {
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService("connectivity");
			
			// Only reached when the permission check passed, so the service lookup is not guarded
			// further.
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				int intType = info.getType();
				if (intType == ConnectivityManager.TYPE_MOBILE) {
					type = info.getSubtypeName();

					if (type == null)
						type = "gprs";
				} else if (intType == ConnectivityManager.TYPE_WIFI)
					type = "wifi";
				else
					type = "unknown";
			} else {
				type = "unknown";
			}
		}
		return type;
	}

	public static String getScreenOrientation(Context context) {
		String portrait = "p";
		String landscape = "l";
		String result = null;
		try {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
			result = portrait;
			// Strictly narrower than tall gives "p". Equal sides give "l". Any failure also falls
			// back to "p".
			if (displayMetrics.widthPixels < displayMetrics.heightPixels) {
				result = portrait;
			} else {
				result = landscape;
			}
		} catch (Exception e) {
			Logger.error("MobileTracker", e.toString());
			return portrait;
		}
		return result;
	}

	public static String getSystemFeatures(Context context) {
		StringBuffer sb = new StringBuffer();
		PackageManager pm = context.getPackageManager();
		try {
			// Looked up reflectively so the code runs on API levels without FeatureInfo
			Method m = PackageManager.class.getMethod("getSystemAvailableFeatures", new Class[0]);
			Object[] features = (Object[]) m.invoke(pm, new Object[0]);
			String fName;
			// Each feature contributes one line: its name, or, when the name is null, a
			// "glEsVersion = ..." line read through the getter.
			for (Object f : features)
			{
				Field fn = f.getClass().getField("name");
				fName = (String) fn.get(f);
				if (fName != null)
					sb.append(fName);
				else {
					Method m2 = f.getClass().getMethod("getGlEsVersion", new Class[0]);

					String gl = (String) m2.invoke(f, new Object[0]);
					sb.append("glEsVersion = ").append(gl);
				}
				sb.append("\n");
			}
		} catch (Throwable e) {
			// On any failure the error text is appended after whatever lines were already built,
			// so partial output is kept.
			sb.append("Could not retrieve data: ").append(e.getMessage());
		}

		return sb.toString();
	}
}
