/*
 * Renders the app's default shared preferences as text. Each section prints its name, then one
 * key=value line per entry, or "null" or "empty", then a blank line.
 */
package com.peltaren.mob.track.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.TreeMap;

public final class PreferenceDumper {

  public static String dumpPreferences(Context ctx)
  {
    StringBuilder sb = new StringBuilder();

    // A TreeMap keeps sections in name order. Only the "default" section is added.
    Map<String, SharedPreferences> allSharedPreferences = new TreeMap<String, SharedPreferences>();
    SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    allSharedPreferences.put("default", defaultPrefs);

    for (String key : allSharedPreferences.keySet()) {
      sb.append(key).append("\n");
      SharedPreferences prefs = allSharedPreferences.get(key);
      
      if (prefs == null) {
          sb.append("null\n");
      } else {
        Map<String, ?> prefMap = prefs.getAll();
        // A missing or empty map prints a single "empty" line instead of entries.
        if (prefMap == null || prefMap.size() <= 0) {
          sb.append("empty\n");
        } else {
          for (String prefKey : prefMap.keySet())
            sb.append(prefKey).append("=").append(prefMap.get(prefKey).toString()).append("\n");
        }
      }
      sb.append("\n");
    }
    return sb.toString();
  }
}
