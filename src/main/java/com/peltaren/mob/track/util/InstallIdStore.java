/*
 * Gives the app a persistent install id stored as "<uuid>,<millis>" in a file named MAD-MANIFEST.
 * The internal copy is tried first, then a copy under external storage, and only if neither exists
 * is a fresh id created. When only the external copy exists, it is copied back to internal
 * storage. The result is cached in a static field shared by getInstallId and ensureInstallId. Once
 * that field is set, neither method reads or writes files again.
 */
package com.peltaren.mob.track.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public final class InstallIdStore {

  /**
   * Stays null until a manifest is read successfully. Failures leave it null, so the next call
   * retries the file lookup.
   */
  private static String cachedId = null;

  private static File getExternalManifestFile()
  {
     String manifestFilename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/adsdk/data/MAD-MANIFEST";
     File manifest = new File(manifestFilename);
     return manifest;
  }

  public static String getInstallId(Context ctx)
  {
    if (cachedId == null) {
      File manifest = new File(ctx.getFilesDir(), "MAD-MANIFEST");
      try {
        // Lookup order is internal file, then external file, then a newly generated id, so an id
        // kept on external storage survives reinstalls that clear internal storage.
        if (!manifest.exists()) {
          File externalManifest = getExternalManifestFile();
          if (!externalManifest.exists())
          {
            writeNewManifest(manifest);
            // Read back from disk so the cached value is exactly what was stored.
            cachedId = readManifestFile(manifest);
          } else {
            cachedId = readManifestFile(externalManifest);
            syncManifest(cachedId, ctx);
          }
        } else {
          cachedId = readManifestFile(manifest);
        }
      } catch (Exception e) {
    	  Logger.error("MobileTracker", e.getMessage());
      }
    }
    return cachedId;
  }

  private static String readManifestFile(File manifest) throws IOException {
    RandomAccessFile f = new RandomAccessFile(manifest, "r");
    // Sizes the buffer to the whole file, so the id is read in one piece.
    byte[] bytes = new byte[(int)f.length()];
    try {
      f.readFully(bytes);
    } finally {
      f.close();
    }
    // Uses the default charset, matching the getBytes calls used when the file is written.
    return new String(bytes);
  }

  private static void writeExternalManifest(String str) throws IOException
  {
	  String localDataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/adsdk/data/";
	  File path = new File(localDataPath);
	  if (!(path.exists()))
	  {
		  path.mkdirs();
	  }
	  File manifest = new File(path, "MAD-MANIFEST");
	  FileOutputStream fos = new FileOutputStream(manifest);
	  try {
		  fos.write(str.getBytes());
	  }finally {
		  fos.close();
	  }
  }
  
   // Copies the external install id to internal storage with a fresh timestamp
   private static void syncManifest(String installId, Context context)
   {
	   String id = installId;
	   // Keeps everything up to and including the first comma and appends the current time. For
	   // example "abc,100" becomes "abc,<now>". In this branch cachedId keeps the value read from
	   // the external file.
	   if (id.indexOf(",") >= 0)
	   {
		   id = id.substring(0, id.indexOf(",")+1);
		   id += System.currentTimeMillis();	   
	   }
	   else {
		   Logger.debug("install_id is error: " + id);
           // An id with no comma gets a timestamp appended. The cache and the external copy are
           // updated to that corrected form.
           id = installId + "," + System.currentTimeMillis();
           cachedId = id;
           try {
				writeExternalManifest(id);
			} catch (IOException ex) {
				Logger.error("MobileTracker", ex.toString());
			}
		   
	   }
	   // Both branches end by writing the resulting id to internal storage.
	   File file = new File(context.getFilesDir(), "MAD-MANIFEST");
	   FileOutputStream fos = null;
	   try {
		   fos = new FileOutputStream(file);
		   fos.write(id.getBytes());
		   fos.close();
	   } catch (FileNotFoundException e) {
		   Logger.error("MobileTracker", e.toString());
	   } catch (IOException e) {
		   Logger.error("MobileTracker", e.toString());
	   }
   }
   
   private static void writeNewManifest(File manifest)
   throws IOException
   {
	   FileOutputStream fos = new FileOutputStream(manifest);
	   try {
		   // Stored as "<uuid>,<creation time in millis>"
		   String id = UUID.randomUUID().toString() + "," + System.currentTimeMillis();
		   byte[] contents = id.getBytes();
		   fos.write(contents);
		   // The external copy is written only when storage is mounted. If that write throws, the
		   // internal file is already written and is closed by the finally block, and the
		   // exception reaches the caller.
		   if (SystemInfo.isSdCardMounted())
		   {
			   writeExternalManifest(id);
		   }
   	   } finally {
		   fos.close();
	   }
  }
   
   /**
    * Returns true only when the internal manifest was missing and this call created or restored
    * it. An already cached id, an existing internal file, or a failure all give false.
    */
   public static boolean ensureInstallId(Context ctx)
   {
	   if (cachedId == null) {
		      File manifest = new File(ctx.getFilesDir(), "MAD-MANIFEST");
		      try {
		        if (!manifest.exists()) {
		          File externalManifest = getExternalManifestFile();
		          if (!externalManifest.exists())
		          {
		            // cachedId is left null here, so a later getInstallId reads the file just
		            // written.
		            writeNewManifest(manifest);
		          } else {
		            cachedId = readManifestFile(externalManifest);
		            syncManifest(cachedId, ctx);
		          }
		          return true;
		        } else {
		          cachedId = readManifestFile(manifest);
		          // When the internal file exists, the external copy is overwritten with it so
		          // both locations hold the same id.
		          if (SystemInfo.isSdCardMounted())
		          {
		                 writeExternalManifest(cachedId);
		          }
		        }
		      } catch (Exception e) {
		    	  Logger.error("MobileTracker", e.getMessage());
		      }
		    }
		    return false;
   }

}
