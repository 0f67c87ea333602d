/*
 * Provides a string check that treats null and zero-length strings alike.
 */
package com.peltaren.mob.track.util;

public final class StringUtils {
	private static String HEX_DIGITS = "0123456789ABCDEF";
	
    public static boolean isNullOrEmpty(String str)
    {
        return str == null || str.length() == 0;
    }
    

}
