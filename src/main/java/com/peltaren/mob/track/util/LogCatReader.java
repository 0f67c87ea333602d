/*
 * Captures recent log output by running logcat as a child process. It uses time-stamped lines from
 * an optional buffer and keeps only the last lines in a BoundedList. Afterwards it clears the log.
 * The captured lines come back as one newline-separated string.
 */
package com.peltaren.mob.track.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LogCatReader {
	private static final String[] defaultArgs = new String[] { "-t", "50", "-v", "time" };

	public static String readLogcat(String buffer) {
		BoundedList list = null;
		try {
			List<String> cmdLine = new ArrayList<String>();
			cmdLine.add("logcat");
			if (buffer != null) {
				cmdLine.add("-b");
				cmdLine.add(buffer);
			}
			List args = new ArrayList(Arrays.asList(defaultArgs));
			int maxLines = -1;
			// With the default arguments "-t" is at index 0, so the count is read from index 1 and
			// maxLines becomes 50.
			int index = args.indexOf("-t");
			if ((index >= 0) && (index < args.size())) {
				maxLines = Integer.parseInt((String) args.get(index + 1));
				// "-t" is not supported before API level 8; dump the whole buffer instead
				if (new Integer(Build.VERSION.SDK).intValue() < 8) {
					args.remove(index + 1);
					args.remove(index);
					args.add("-d");
				}

			}

			// A non-positive or missing count falls back to 50, so at most that many of the newest
			// lines are kept.
			list = new BoundedList(maxLines <= 0 ? 50 : maxLines);

			cmdLine.addAll(args);

			Process logcat = Runtime.getRuntime().exec(cmdLine.toArray(new String[cmdLine.size()]));
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(logcat.getInputStream()));

			String line;
			while ((line = bufferedReader.readLine()) != null) {
				list.add(line + "\n");
			}

			try {
				// Clears the log after reading. It runs without "-b", and any failure is ignored.
				Runtime.getRuntime().exec("logcat -c");
			} catch (Exception e) {
			}
		} catch (IOException e) {
			Logger.error("MobileTracker", "Read LogCat error." + e);
		}

		// An IOException can only occur after the list is created, so the lines read so far are
		// still returned.
		return list == null ? null : list.toString();
	}
}
