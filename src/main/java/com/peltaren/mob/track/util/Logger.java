package com.peltaren.mob.track.util;

import android.util.Log;

import com.peltaren.mob.track.TrackConstants;

public final class Logger {
    private static int LEVEL_VERBOSE = 5;
    private static int LEVEL_DEBUG   = 4;
    private static int LEVEL_INFO    = 3;
    private static int LEVEL_WARN    = 2;
    private static int LEVEL_ERROR   = 1;

	/**
	 * Logs unconditionally, unlike the other methods.
	 */
	public static void debug(String str)
	{
  		Log.d("MobileTracker", str);
	}
	
	public static void debugWithTag(String tag, String str)
	{
  	    // Each level logs only when TrackConstants.logLevel is at least that level's number,
  	    // e.g. 4 enables debug, info and error.
  	    if (TrackConstants.logLevel >= LEVEL_DEBUG)
  			Log.d(tag, str);
	}
	
	public static void info(String tag, String str)
	{
  	    if (TrackConstants.logLevel >= LEVEL_INFO)
  			Log.i(tag, str);
	}
	
	public static void error(String tag, String str)
	{
  	    if (TrackConstants.logLevel >= LEVEL_ERROR)
  			Log.e(tag, str);
	}

	
}
