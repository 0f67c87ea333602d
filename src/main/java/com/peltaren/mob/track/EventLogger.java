/*
 * Builds one EventPacket per activity lifecycle event and enqueues it with ReportManager. Type 1
 * (resume) adds orientation and network type, type 99 (app start) adds channel, location and full
 * device info, and type 2 (pause) only the common fields. Types 99 and the install-id lookup read
 * MobileTracker.appContext, so init must have set it first.
 */
package com.peltaren.mob.track;

import android.app.Activity;

import com.peltaren.mob.track.report.EventPacket;
import com.peltaren.mob.track.report.ReportManager;
import com.peltaren.mob.track.util.InstallIdStore;
import com.peltaren.mob.track.util.Logger;
import com.peltaren.mob.track.util.SystemInfo;

public final class EventLogger {
	
	// eventType: 1 resume, 2 pause, 99 app start
	private static void logEvent(Activity activity,int eventType) {	
			// A null activity logs nothing.
			if (activity == null) {
				return;
			}
			// The event name is the activity class name relative to the app package.
			final String event = activity.getLocalClassName();
			final long currentTime = System.currentTimeMillis();
		
			EventPacket packet = new EventPacket(eventType, event, currentTime);
			try {
				
				if (eventType == 1) {
					packet.put("ORIENTATION", SystemInfo.getScreenOrientation(activity));
					packet.put("NET_TYPE",SystemInfo.getNetworkType(activity));
				}
				if (eventType == 99) {
					packet.put("CHANNEL", MobileTracker.getAppChannelId());
					packet.put("LOCATION", SystemInfo.getLocationText(MobileTracker.appContext));					
					DeviceInfoCollector.collectDeviceInfo(MobileTracker.appContext, packet);
				}

				// Device and session ids are attached only when an install id exists.
				if (InstallIdStore.getInstallId(MobileTracker.appContext)!=null) {
					packet.put("DEVICE_ID",InstallIdStore.getInstallId(MobileTracker.appContext));
					
					packet.put("SESSION_ID", EventPacket.sessionId);
				}
				Logger.debugWithTag("MobileTracker", "doEventLog "+eventType+" session_id=SESSION_ID session_id_value="+EventPacket.sessionId);							
				// Any exception before this drops the packet after logging it.
				ReportManager.getInstance().enqueue(packet);
			} catch (Exception e) {
				Logger.error("MobileTracker", "doEventLog Exception:" + e);
			}	

	}
	
	public static void logPause(Activity activity) {
		logEvent(activity,2);
	}
	
	public static void logResume(Activity activity) {
		logEvent(activity,1);
	}
	
	public static void logAppStart(Activity activity) {
		logEvent(activity,99);
	}
}
