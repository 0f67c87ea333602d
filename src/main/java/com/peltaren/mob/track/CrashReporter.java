package com.peltaren.mob.track;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.peltaren.mob.track.report.EventPacket;
import com.peltaren.mob.track.report.ReportManager;
import com.peltaren.mob.track.report.ReportSender;
import com.peltaren.mob.track.util.LogCatReader;
import com.peltaren.mob.track.util.Logger;
import com.peltaren.mob.track.util.PreferenceDumper;
import com.peltaren.mob.track.util.SystemInfo;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;

/**
 * Single shared instance. register installs it as the process default handler and keeps the
 * previous one for mode 0.
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler{
	
	private static final String TAG = "MobileTracker";
	
	private static CrashReporter instance = null;
	
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	private boolean registered = false;
	
	static Context appContext;
	/**
	 * Crash handling mode
	 * <ul>
	 * <li>0 to pass the crash on to the previous default handler</li>
	 * <li>1 to show a toast and kill the process when crashed</li>
	 * </ul>
	 */
	private static int crashMode = 0;
	
	/**
	 * Text shown by ToastThread in mode 1.
	 */
	static String crashMessage = "Sorry for the error... \u2299\uFE4F\u2299";
	
	private CrashReporter(){
		
	}
	private static EventPacket buildReport(Context context, Throwable throwable) {
		// 0: crash report packet
		EventPacket report = new EventPacket(0,
				context.getPackageName(), System.currentTimeMillis()
				);		
		StringWriter result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		
		
		try {						
			throwable.printStackTrace(printWriter);
			Log.getStackTraceString(throwable);
			
			// Each cause in the chain is appended to the same writer after the top-level trace.
			Throwable cause = throwable.getCause();
			while (cause != null) {
				cause.printStackTrace(printWriter);
				cause = cause.getCause();
			}			
			Logger.debugWithTag(TAG, "StackTrace = "+result.toString());
			
			report.put("STACK_TRACE",result.toString());
		} catch (JSONException e) {
			Logger.error(TAG, "JSONException = "+e);
		}finally{
			printWriter.close();
		}				

		// Throwable is caught here so a failure in memory, log or preference collection still
		// returns a report with the stack trace and device info.
		try {
			report.put("MEMINFO", SystemInfo.getMemoryInfo());
						
			PackageManager pm = context.getPackageManager();
			if (pm != null) {				
				// Logs are read only when logsEnabled is set and READ_LOGS is granted;
				// MobileTracker.init resets logsEnabled to false.
				if (MobileTracker.logsEnabled && pm.checkPermission("android.permission.READ_LOGS", context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {

					Logger.info(TAG, "reading logs");
					report.put("LOGCAT", LogCatReader.readLogcat(null).toString());
					report.put("EVENTSLOG", LogCatReader.readLogcat("events").toString());
					report.put("RADIOLOG", LogCatReader.readLogcat("radio").toString());
				} else {
					Logger.info(TAG, "No READ_LOGS permission");					
				}
			}
			
			if (MobileTracker.sharedPrefsEnabled) {
				report.put("SHARED_PREFERENCES", PreferenceDumper.dumpPreferences(context));
			}				
		} catch (Throwable e1) {
			Logger.error(TAG, "Exception when setting Mem&Log info: "+e1);
		}
		
		DeviceInfoCollector.collectDeviceInfo(context, report);

		return report;
	}

	/**
	 * Return the shared instance of the CrashReporter.
	 * 
	 * @return The shared Instance
	 */
	public static CrashReporter getInstance() {
		if (instance == null) {
			instance = new CrashReporter();
		}
		return instance;
	}
	/**
	 * Creates the report and sends it, waiting up to three seconds for the
	 * sender to finish.
	 * 
	 * @param throwable
	 *            The exception that caused the method to be called
	 */
	private static void reportError(Throwable throwable) {
		// A null throwable is reported as a "Manual Report" exception.
		final Throwable reported = throwable == null ? new Exception("Manual Report")
						: throwable;
		
		 // Show Toast on crash only in mode 1
		if (crashMode == 1) {
			new ToastThread().start();
		}
		
		// Generate the report
		EventPacket report = CrashReporter.buildReport(appContext,
				reported);

		Logger.debugWithTag(TAG, "Report Generated!");
		Logger.debugWithTag(TAG, "Report Content =\n"+ report.toJson());
		
		ReportManager.getInstance();
		ReportSender sender = new ReportSender(report); 
		sender.start();

		
		// In mode 1 this gives the toast three seconds on screen before the process is killed.
		if (crashMode == 1) {
			try {
				Thread.sleep(3000); 
			} catch (InterruptedException e1) {
				Logger.error(TAG, "Error : " + e1);
			}
		}			
		// Waits in 100 ms steps for at most 3,000 ms; in mode 1 the whole delay can reach about
		// six seconds.
		int timer = 0;
		while (sender.isAlive() && 3000 > timer) {
			try {
				Thread.sleep(100); // Wait 100ms before finishing (let the report being sent)
				timer += 100;
			} catch (InterruptedException e1) {
				Logger.error(TAG, "Error : " + e1);
			}
		}
	}

	/**
	 * Installs this reporter as the default uncaught exception handler,
	 * keeping the previous one.
	 * 
	 * @param context
	 *            The application context
	 */
	public final void register(Context context) {

		// Acts only while defaultHandler is null. If this instance is already the default handler,
		// nothing is replaced.
		if (defaultHandler == null) {
			appContext =context;

			// Get the original default handler
			Thread.UncaughtExceptionHandler currentHandler = Thread
					.getDefaultUncaughtExceptionHandler();
			if (currentHandler != this) {
				defaultHandler = currentHandler;

				// Set our own handler as the new default one
				Thread.setDefaultUncaughtExceptionHandler(this);
			}
			registered  = true;
		}
		
	}

	/**
	 * Catch an uncaught exception to generate and send the crash report then
	 * terminate app
	 */
	@Override
	public final void uncaughtException(Thread t, Throwable throwable) {

		
			// appContext comes from register, which must have run before a crash reaches here.
			Logger.error(TAG, "Handle uncaught excption of  ["+appContext.getPackageName()+"] = "+throwable.getClass().getSimpleName());
			reportError(throwable);
			
			if (crashMode == 0) {
				defaultHandler.uncaughtException(t, throwable);
				
			}else {
				
				try {
					CharSequence appName = appContext.getPackageManager().getApplicationInfo(
							appContext.getPackageName(), 0)
							.loadLabel(appContext.getPackageManager());
					Logger.error(TAG, appName + "Application fatal error : "+throwable.getMessage());
				} catch (PackageManager.NameNotFoundException e) {
					Logger.error(TAG, "Error : "+ e);
				}finally{
					// Inside finally so the process is killed even when the label lookup fails.
					android.os.Process.killProcess(android.os.Process.myPid());
		            System.exit(10);				
				}
				

			}
	}	
}
