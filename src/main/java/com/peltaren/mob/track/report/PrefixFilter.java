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
    if (prefixes != null && prefixes.length > 0) {
      String[] arr = prefixes;
      int len = arr.length;
      int i;
      for (i = 0; i < len; i++) {
        String prefix = arr[i];
        if (name.startsWith(prefix)) {
          return true;
        }
      }
      return false;
    }
    return false;
  }
}
