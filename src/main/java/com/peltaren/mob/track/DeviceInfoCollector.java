/*
 * Adds device and app details to an EventPacket in place: the telephony device id when readable,
 * app version, Build fields, data-partition sizes, display metrics, a local timestamp, the app key
 * and system features. Everything sits in one try that catches Throwable, so a failure stops
 * adding the later keys but never reaches the caller, and keys already added stay in the packet.
 * CrashReporter calls it for crash reports and EventLogger for app-start events.
 */
package com.peltaren.mob.track;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.peltaren.mob.track.report.EventPacket;
import com.peltaren.mob.track.util.Logger;
import com.peltaren.mob.track.util.SystemInfo;

import java.io.File;

/**
 * Adds device level info to a report packet
 */
public final class DeviceInfoCollector {
	public static void collectDeviceInfo(Context context, EventPacket packet) {	
		try {
			PackageManager pm = context.getPackageManager();
			// With no PackageManager the id and version keys are skipped but the rest is still
			// collected.
			if (pm != null) {
				// The telephony DEVICE_ID is added only when READ_PHONE_STATE is granted, the
				// platform lets the app read it and the id is not null.
				if (pm.checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
					TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					String deviceId = null;
					try {
						deviceId = telephonyManager.getDeviceId();
					} catch (SecurityException e) {
						// 新系统只许特权应用读设备号：不写 DEVICE_ID，其余照收
						Logger.info("MobileTracker", e.toString());
					}
					if (deviceId != null) {
						packet.put("DEVICE_ID", deviceId);
						Logger.debug("Device ID = "+deviceId);
					}
				} else {
					Logger.info("MobileTracker", "No READ_PHONE_STATE permission");						
				}
				// An unknown package throws NameNotFoundException into the outer catch, which
				// skips every key after this one.
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				if (pi != null) {
					packet.put("APP_VERSION_CODE",pi.versionCode);
					// A missing version name is stored as "not set".
					packet.put("APP_VERSION_NAME",pi.versionName == null ? "not set" : pi.versionName);
					Logger.debug("App Version = "+pi.versionCode+"["+pi.versionName+"]");	
				} else {
					packet.put("APP_VERSION_NAME", "Package info unavailable");					
				}
			}
			
			packet.put("PACKAGE_NAME", context.getPackageName());
			Logger.debug("Package name = "+context.getPackageName());
			// BUILD holds the dump of Build's static fields.
			packet.put("BUILD", SystemInfo.dumpStaticFields(Build.class));			
			packet.put("PHONE_MODEL", android.os.Build.MODEL);
			packet.put("ANDROID_VERSION", android.os.Build.VERSION.RELEASE);
			packet.put("BRAND", android.os.Build.BRAND);
			packet.put("PRODUCT", android.os.Build.PRODUCT);
			File fileDir = Environment.getDataDirectory();
			StatFs statfs_data = new StatFs(fileDir.getPath());
			// Size is blocks times block size in long arithmetic, e.g. 1,000,000 blocks of 4096
			// bytes gives 4096000000, which would overflow an int.
			long bSize = statfs_data.getBlockSize();
			long bCount = statfs_data.getBlockCount();			
			packet.put("TOTAL_MEM_SIZE",Long.toString(bCount * bSize));
			
			File dataDirectory = Environment.getDataDirectory();
			StatFs statfs_data_avail = new StatFs(dataDirectory.getPath());
			long bSize_avail = statfs_data_avail.getBlockSize();
			long bAvail_avail = statfs_data_avail.getAvailableBlocks();
			// Uses the blocks available to applications, so it is at most the total above.
			packet.put("AVAILABLE_MEM_SIZE",Long.toString(bAvail_avail * bSize_avail));
			packet.put("FILE_PATH",context.getFilesDir().getAbsolutePath());
			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			// getMetrics fills metrics in place; width and height below come from the Display
			// itself.
			display.getMetrics(metrics);
			
			StringBuilder displayInfo = new StringBuilder();
			displayInfo.append("width=").append(display.getWidth()).append('\n')
			.append("height=").append(display.getHeight()).append('\n')
			.append("pixelFormat=").append(display.getPixelFormat()).append('\n')
			.append("refreshRate=").append(display.getRefreshRate()).append("fps").append('\n');
		
			displayInfo.append("metrics.density=x").append(metrics.density).append('\n')
			.append("metrics.scaledDensity=x").append(metrics.scaledDensity).append('\n')
			.append("metrics.widthPixels=").append(metrics.widthPixels).append('\n')
			.append("metrics.heightPixels=").append(metrics.heightPixels).append('\n')
			.append("metrics.xdpi=").append(metrics.xdpi).append('\n')
			.append("metrics.ydpi=").append(metrics.ydpi);		
			
			// DISPLAY is newline-separated key=value lines, e.g. "width=1080\nheight=1920...".
			packet.put("DISPLAY",displayInfo.toString());
			
			Time time =new Time();
			time.setToNow();
			System.out.println("放入时间USER_DATE放入时间USER_DATE放入时间USER_DATE放入时间USER_DATE");
			// format3339(false) gives a full date and time with the zone offset, not a date-only
			// string.
			packet.put("USER_DATE",time.format3339(false));
			
			// Null when no app key has been set yet.
			packet.put("APP_KEY",MobileTracker.getAppKey());
			packet.put("DEVICE_FEATURES", SystemInfo.getSystemFeatures(context));
		} catch (Throwable e) {
			// Errors are only logged; the packet keeps whatever was added.
			Logger.error("MobileTracker","Exception when setting detail info: "+e);
		}
	}
}
