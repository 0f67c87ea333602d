/*
 * Stores tracking data in app-private files and merges it into one upload batch. Session events
 * are appended to "mtevents_<sessionStartTime>" and single error packets go to "mterror_<millis>".
 * Each line written is one JSON event array followed by a comma. When a report is needed, older
 * files are pruned by age and total size, then read into one array that is saved as "mt_report"
 * until a sender deletes it. All file access goes through class-level synchronized methods, so the
 * handler thread and sender threads never touch the files at the same time.
 */
package com.peltaren.mob.track.report;

import android.content.Context;

import com.peltaren.mob.track.MobileTracker;
import com.peltaren.mob.track.util.InstallIdStore;
import com.peltaren.mob.track.util.Logger;
import com.peltaren.mob.track.util.StringUtils;
import com.peltaren.mob.track.util.SystemInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public final class ReportFiles {

  /**
   * A leftover batch from a failed upload is returned first, so it is resent before any new files
   * are merged.
   */
  public static synchronized String readPendingReport() {
    if (!MobileTracker.appContext.getFileStreamPath("mt_report").exists()) {
      return collectReports();
    }
    try {
      Logger.debugWithTag("MobileTracker", "Reading pending report ");
      FileInputStream fileInputStream = MobileTracker.appContext.openFileInput("mt_report");
      if (fileInputStream != null) {
        // Reads the whole batch in one call, sized by available(); any read failure yields null.
        byte bytes[] = new byte[fileInputStream.available()];
        String content;
        try {
          fileInputStream.read(bytes);
          content = new String(bytes);
        } catch (IOException ioexception) {
          Logger.error("MobileTracker", ioexception.toString());
          content = null;
        } finally {
          fileInputStream.close();
        }
        return content;
      }
    } catch (Exception exception) {
      Logger.error("MobileTracker", "Error in reading event package file");
    }
    return null;
  }

  public static synchronized void saveEvent(String json) {
    if (json != null) {
      // There is one events file per session, keyed by the session start time.
      String eventFile = "mtevents_" + MobileTracker.sessionStartTime;
      // The session header is written only on the first write, when the file does not exist yet,
      // so it heads the file.
      if (!MobileTracker.appContext.getFileStreamPath(eventFile).exists()) {
        String sessionHeader = buildSessionHeader();
        json = sessionHeader + ",\n" + json;
        Logger.debug("write log: \n" + json);
      }
      writeFile(eventFile, json);
    }
  }

  /**
   * Walks the matching files from newest to oldest and adds up their sizes. Once the running total
   * passes maxReportSizeInBytes, every older file is deleted. Files that are malformed, expired or
   * oversized are also removed. For example, with a limit of 100 and newest sizes 60 then 50, the
   * total reaches 110, so the 50-byte file and all older ones go.
   */
  private static synchronized void deleteOldFiles(String... filenamePrefixFilters) {
    String[] fileNames = MobileTracker.appContext.getFilesDir().list(new PrefixFilter(filenamePrefixFilters));
    if (fileNames != null) {
      // The names share a prefix and end in millisecond stamps of equal length, so sorting them as
      // text puts them in time order.
      Arrays.sort(fileNames);
      long totalSize = 0L;
      for (int i = fileNames.length - 1; i >= 0; i--) {
        String fileName = fileNames[i];
        if (totalSize > MobileTracker.maxReportSizeInBytes) {
          Logger.debugWithTag("MobileTracker", "Deleting early file exceeds maxsize set= " + fileName);
          deleteFile(fileName);
        } else {
          // A valid name splits into exactly a prefix and a number, as in "mtevents" and "123";
          // anything else is deleted.
          String[] nameParts = fileName.split("_");
          if (nameParts.length != 2) {
            deleteFile(fileName);
          } else {
            long startTime = 0L;
            try {
              startTime = Long.parseLong(nameParts[1]);
            } catch (NumberFormatException numberFormatException) {
              deleteFile(fileName);
              continue;
            }
            // The current session's events file is skipped: it is neither counted nor deleted.
            if (!fileName.startsWith("mtevents_") || startTime != MobileTracker.sessionStartTime) {
              long timeFromStart = System.currentTimeMillis() - startTime;
              // The age limit is reportIntervalSeconds times 86,400,000 ms, so a value of 1
              // expires files older than one day.
              if (timeFromStart > MobileTracker.reportIntervalSeconds * 24L * 3600L * 1000L) {
                Logger.debugWithTag("MobileTracker", "Deleting expired report file = " + fileName);
                deleteFile(fileName);
              } else {
                FileInputStream fis = null;
                int fileSize = 0;
                try {
                  fis = MobileTracker.appContext.openFileInput(fileName);
                  if (fis != null) {
                    fileSize = fis.available();
                  }
                  totalSize += fileSize;
                } catch (Exception ex) {
                  // unreadable file counts as empty
                } finally {
                  if (fis != null) {
                    try {
                      fis.close();
                    } catch (IOException e) {
                    }
                  }
                }
                // The file's own size is already in the total, so the file that pushes the total
                // over the limit is deleted too.
                if (fileSize > MobileTracker.cacheSizeInBytes || totalSize > MobileTracker.maxReportSizeInBytes) {
                  deleteFile(fileName);
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Appends instead of overwriting. Returns false only when opening or writing throws.
   */
  public static synchronized boolean writeFile(String fileName, String content) {
    boolean success = true;
    FileOutputStream fos = null;
    try {
      // Each record ends with a comma and then byte 10, a newline, so collectReports can read back
      // one event per line.
      content = content + ",";
      fos = MobileTracker.appContext.openFileOutput(fileName, Context.MODE_APPEND);
      if (fos != null) {
        fos.write(content.getBytes());
        fos.write(10);
        fos.flush();
      }
    } catch (Exception exception) {
      Logger.error("MobileTracker", "Log file write error");
      success = false;
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException ioe) {
          Logger.error("MobileTracker", ioe.getMessage());
        }
      }
    }
    return success;
  }

  /**
   * Builds the first record of a session events file from the shared session start time.
   */
  private static String buildSessionHeader() {
    EventPacket eventPacket = new EventPacket(10, "newsession", MobileTracker.sessionStartTime);
    try {
      eventPacket.put("LOCATION", SystemInfo.getLocationText(MobileTracker.appContext));
      // Session and device ids are added only when an install id exists. If a put throws, the
      // header keeps whatever fields were already set.
      if (InstallIdStore.getInstallId(MobileTracker.appContext) != null) {
        eventPacket.put("SESSION_ID", EventPacket.sessionId);
        eventPacket.put("DEVICE_ID", InstallIdStore.getInstallId(MobileTracker.appContext));
      }
    } catch (JSONException jsonException) {
    }
    return eventPacket.toJson();
  }

  public static void deleteFile(String fileName) {
    if (!StringUtils.isNullOrEmpty(fileName)) {
      try {
        MobileTracker.appContext.deleteFile(fileName);
      } catch (Exception exception) {
        Logger.error("MobileTracker", "Error when deleteing file =" + fileName + " Exception:" + exception);
      }
    }
  }

  /**
   * Runs only when no "mt_report" exists. Pruning goes first, so only files that survive the age
   * and size limits are merged.
   */
  private static synchronized String collectReports() {
    deleteOldFiles("mtevents_");
    deleteOldFiles("mterror_");
    String files[] = MobileTracker.appContext.getFilesDir().list(new PrefixFilter("mterror_", "mtevents_"));
    if (files == null || files.length == 0) {
      return null;
    }
    JSONArray jsonArray = new JSONArray();
    Arrays.sort(files);
    for (int i = 0; i < files.length; i++) {
      String fileName = files[i];
      long startTime;
      FileInputStream inStream;
      String[] nameParts = fileName.split("_");
      if (nameParts.length != 2) {
        deleteFile(fileName);
      } else {
        startTime = 0L;
        try {
          startTime = Long.parseLong(nameParts[1]);
        } catch (NumberFormatException numberformatexception) {
          deleteFile(fileName);
          continue;
        }
        // The live session's events file is left in place because it may still be receiving
        // writes.
        if (!fileName.startsWith("mtevents_") || startTime != MobileTracker.sessionStartTime) {
          inStream = null;
          try {
            inStream = MobileTracker.appContext.openFileInput(fileName);
            if (inStream != null) {
              BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
              String line;
              // Reading stops at the end of the file or at the first line of two characters or
              // fewer. Lines that fail to parse are dropped.
              while ((line = reader.readLine()) != null && line.length() > 2) {
                JSONArray event;
                try {
                  event = new JSONArray(line);
                } catch (JSONException jsonException) {
                  event = null;
                }
                if (event != null) {
                  jsonArray.put(event);
                }
              }
            }
          } catch (IOException exception) {
            Logger.error("MobileTracker", "Error occur when reading:" + fileName);
          } finally {
            if (inStream != null) {
              try {
                inStream.close();
              } catch (IOException exception) {
                Logger.error("MobileTracker", exception.toString());
              }
            }
          }
          // The source file is removed whether or not reading succeeded, because its events now
          // live only in the merged array.
          if (MobileTracker.appContext.getFileStreamPath(fileName).exists()) {
            deleteFile(fileName);
          }
        }
      }
    }
    if (jsonArray.length() > 0) {
      FileOutputStream outStream = null;
      try {
        // MODE_PRIVATE replaces any earlier batch. The file stays until the sender deletes it
        // after a successful upload.
        outStream = MobileTracker.appContext.openFileOutput("mt_report", Context.MODE_PRIVATE);
        if (outStream != null) {
          outStream.write(jsonArray.toString().getBytes());
        }
      } catch (IOException exception) {
        Logger.error("MobileTracker", "Write error =>mt_report");
      } finally {
        if (outStream != null) {
          try {
            outStream.close();
          } catch (IOException exception) {
            Logger.error("MobileTracker", exception.toString());
          }
        }
      }
      // Returns null when no events were gathered, so the sender has nothing to upload.
      return jsonArray.toString();
    } else {
      return null;
    }
  }

}
