package com.peltaren.mob.track;

public final class TrackConstants {

	/**
	 * Not final, so any code can change the retry limit at run time.
	 */
	public static int maxRetries = 5;
}
