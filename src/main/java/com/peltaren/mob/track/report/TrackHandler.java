/*
 * Runs on the background looper. It saves queued event packets through ReportFiles (message 1),
 * starts a ReportSender carried in the message (message 2), and hands message 9 back to
 * ReportManager to run the next upload cycle.
 */
package com.peltaren.mob.track.report;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltaren.mob.track.util.Logger;

public final class TrackHandler extends Handler {

  ReportManager manager;

  TrackHandler(ReportManager reportManager, Looper looper) {
    super(looper);
    manager = reportManager;
  }

  @Override
  public final void handleMessage(Message message) {
    try {
      switch (message.what) {
        case 1:
          Logger.debugWithTag("MobileTracker", "Writting log");
          ReportFiles.saveEvent(((EventPacket) message.obj).toJson());
          // Clearing obj drops the message's reference to the packet once it has been saved.
          message.obj = null;
          break;

        case 2:
          ((ReportSender) message.obj).start();
          break;

        case 9:
          manager.scheduleNext();
          break;
      }
    } catch (Exception exception) {
      Logger.error("MobileTracker","Handle message error!");
    }
  }
}
