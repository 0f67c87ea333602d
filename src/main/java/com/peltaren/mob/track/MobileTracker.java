/*
 * Static entry point of the tracker. Every lifecycle call runs init, which checks six permissions
 * each time and, on the first success, stores the application context, reads the app key and
 * channel, ensures an install id, and may start a session and log the app start. onPause records
 * when the app paused and onResume uses that to decide whether to start a new session id.
 * reportEvent enqueues custom events once appContext is set. The public static settings are read
 * by other classes through the getters.
 */
package com.peltaren.mob.track;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.peltaren.mob.track.report.EventPacket;
import com.peltaren.mob.track.report.ReportManager;
import com.peltaren.mob.track.util.AppMetaData;
import com.peltaren.mob.track.util.InstallIdStore;
import com.peltaren.mob.track.util.Logger;

import java.util.UUID;

import org.json.JSONException;

public class MobileTracker {
	private static final String TAG = "MobileTracker";
	
	public static String appKey;
	public static String appChannelId;
	/**
	 * Defaults to true until setDebugMode changes it.
	 */
	private static boolean debugMode = true;

	public static String deviceId;
	public static long sessionStartTime = 0;
	/**
	 * 0 means no pause recorded since the process started, so onResume skips the timeout check.
	 */
	private static long pauseTimestamp = 0;
	/**
	 * Non-null marks setup as done; init clears it again when the app key is missing so a later
	 * call retries.
	 */
	public static Context appContext;

	public static String getAppChannelId() {
		return appChannelId;
	}
	public static String getAppKey() {
		return appKey;
	}

	public static boolean getDebugMode() {
		return debugMode;
	}
	public static int getFirstDelaySeconds() {
		return firstDelaySeconds;
	}
	public static long getMaxReportSizeInBytes() {
		return maxReportSizeInBytes;
	}
	

	public static long getSessionInvalidTime() {
		return sessionInvalidTimeMs;
	}
	/**
	 * 1024*500 = 512000 bytes.
	 */
	public static long maxReportSizeInBytes = 1024*500;

	/**
	 * Gap in milliseconds after which a resume starts a new session; default 60000.
	 */
	private static long sessionInvalidTimeMs = 60*1000;
	
	public static int firstDelaySeconds = 3;
	public static long reportIntervalSeconds = 60L;
	public static long cacheSizeInBytes = 1024*30;
	
	/**
	 * Both flags are forced to false during first setup, overriding any earlier assignment.
	 */
	public static boolean logsEnabled = false;
	public static boolean sharedPrefsEnabled = false;
	
	
	/**
	 * Returns true only when all six permissions are granted and, on first setup, an app key is
	 * found.
	 */
	public static boolean init(Activity activity) {
		if (activity == null) {
			Logger.error(TAG, "Activity can not be NULL");
			return false;
		}
		boolean canNext = true;
		
		// Every check runs even after one fails, so each missing permission is logged.
		if (PackageManager.PERMISSION_DENIED == activity.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
			canNext = false;
			Logger.error(TAG, "you must have android.permission.WRITE_EXTERNAL_STORAGE permission !");
		}
		if (PackageManager.PERMISSION_DENIED == activity.checkCallingOrSelfPermission("android.permission.INTERNET")) {
			canNext = false;
			Logger.error(TAG, "you must have android.permission.INTERNET permission !");
		}
		
		if (PackageManager.PERMISSION_DENIED == activity.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE")) {
			canNext = false;
			Logger.error(TAG, "you must have android.permission.READ_PHONE_STATE permission !");
		}
		
		if (PackageManager.PERMISSION_DENIED == activity.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE")) {
			canNext = false;
			Logger.error(TAG, "you must have android.permission.ACCESS_NETWORK_STATE permission !");
		}		
		
		if (PackageManager.PERMISSION_DENIED == activity.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION")) {
			canNext = false;
			Logger.error(TAG, "you must have android.permission.ACCESS_COARSE_LOCATION permission !");
		}

		if (PackageManager.PERMISSION_DENIED == activity.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION")) {
			canNext = false;
			Logger.error(TAG, "you must have android.permission.ACCESS_FINE_LOCATION permission !");
		}
		
		if (!canNext) {
			return false;
		}
		if (appContext == null) {
			
			appContext = activity.getApplicationContext();
			sessionStartTime = System.currentTimeMillis();
			
			appKey= AppMetaData.getAppKey(appContext);
			appChannelId=AppMetaData.getAppChannel(appContext);
			
			logsEnabled = false;
			sharedPrefsEnabled = false;
			
			// Resetting appContext lets the next call repeat the whole setup.
			if (getAppKey() == null) {
				Logger.error(TAG, "Please set app key first");
				
				appContext = null;
				
				return false;
			}
			
			Logger.debugWithTag(TAG,"APP_KEY = "+appKey);
			Logger.debugWithTag(TAG,"APP_CHANNEL_ID = "+appChannelId);
			
			// Only when ensureInstallId reports true is a session id generated and the app-start
			// event logged.
			if (InstallIdStore.ensureInstallId(activity)) {
				EventPacket.sessionId = UUID.randomUUID().toString();
				EventLogger.logAppStart(activity);
			}
			
			deviceId= InstallIdStore.getInstallId(activity);
		}
		return true;
	}

	/**
	 * Installs the crash handler with the application context once init succeeds.
	 */
	public static void onError(Activity activity){
		if (init(activity)) {
			CrashReporter.getInstance().register(activity.getApplicationContext());
		}

	}
	public static void onPause(Activity activity) {
		if (init(activity)) {
			pauseTimestamp = System.currentTimeMillis();
			EventLogger.logPause(activity);		
		}
	}
	public static void onResume(Activity activity) {
		if (init(activity)) {
			// The first resume creates a session id if none exists.
			if (EventPacket.sessionId==null) {
				EventPacket.sessionId = UUID.randomUUID().toString();
			}
	
			if (pauseTimestamp > 0) {
				long currentTime = System.currentTimeMillis();
				
				// a pause longer than the invalid time starts a new session
				if (currentTime - pauseTimestamp > sessionInvalidTimeMs) {
					sessionStartTime = currentTime;
					EventPacket.sessionId = UUID.randomUUID().toString();
				}
			}
	
			EventLogger.logResume(activity);
		}
	}
	public static void reportEvent(String eventName,long value,String description) {
		if (appContext == null) {
			Logger.error(TAG,"For reportEvent() Method, you should first call init(Activity)");
			return;
		}
		
		if (appContext != null) {
			long currentTime = System.currentTimeMillis();
			
				// 9: custom event packet
				EventPacket packet = new EventPacket(9, eventName, currentTime);
				try {
					packet.put("VALUE", value);
					packet.put("DESCRIPTION", description);
					packet.put("SESSION_ID", EventPacket.sessionId);
					
					// The device id is added only when an install id exists.
					if (InstallIdStore.getInstallId(appContext)!=null) {
						packet.put("DEVICE_ID",InstallIdStore.getInstallId(appContext));
					}
					
					Logger.debugWithTag(TAG,"do Custom Event Log ");				
					ReportManager.getInstance().enqueue(packet);
				} catch (JSONException e) {
					Logger.error(TAG,"doCustomEventLog Exception:"+e);
				}
		}
	}
	
	public static void setAppChannelId(String appChannelId) {
		MobileTracker.appChannelId = appChannelId;
	}
	
	public static void setAppKey(String appKey) {
		MobileTracker.appKey = appKey;
	}
	

	public static void setDebugMode(boolean debugMode) {
		MobileTracker.debugMode = debugMode;
	}
	
	/**
	 * Stored as seconds; only the getter reads it here.
	 */
	public static void setFirstDelayInSeconds(int firstDelaySeconds) {
		MobileTracker.firstDelaySeconds = firstDelaySeconds;
	}
	
	public static void setMaxReportSizeInBytes(long maxReportSizeInBytes) {
		MobileTracker.maxReportSizeInBytes = maxReportSizeInBytes;
	}
	
	/**
	 * Takes seconds and stores milliseconds, e.g. 90 becomes 90000.
	 */
	public static void setSessionContinueInSeconds(long sessionInvalidSeconds) {
		MobileTracker.sessionInvalidTimeMs = sessionInvalidSeconds*1000;
	}
	
	/**
	 * Takes milliseconds directly, unlike setSessionContinueInSeconds.
	 */
	public static void setSessionInvalidTime(long sessionInvalidTime) {
		MobileTracker.sessionInvalidTimeMs = sessionInvalidTime;
	}
}
