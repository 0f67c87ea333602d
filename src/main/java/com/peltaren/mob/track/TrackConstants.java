package com.peltaren.mob.track;

public final class TrackConstants {

	/**
	 * Not final, so any code can change the log level at run time.
	 */
	public static int logLevel = 5;
}
