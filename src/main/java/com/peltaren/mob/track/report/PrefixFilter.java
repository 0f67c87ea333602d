/*
 * Directory-listing filter that accepts a file name when it begins with any one of the given
 * prefixes.
 */
package com.peltaren.mob.track.report;

import java.io.File;
import java.io.FilenameFilter;

final class PrefixFilter implements FilenameFilter {

  private String prefixes[] = null;

  public PrefixFilter(String... prefixes) {
    this.prefixes = prefixes;
  }

  @Override
  public final boolean accept(File dir, String name) {
    // A null or empty prefix list rejects every name.
    if (prefixes != null && prefixes.length > 0) {
      for (String prefix : prefixes) {
        if (name.startsWith(prefix)) {
          return true;
        }
      }
      return false;
    }
    return false;
  }
}
