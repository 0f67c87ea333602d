/*
 * Runs a single background handler thread that writes queued events to files and drives a
 * repeating upload cycle. Message 9 starts a ReportSender and reposts itself, and message 1
 * carries an EventPacket to be saved.
 */
package com.peltaren.mob.track.report;

import android.os.HandlerThread;
import android.os.Message;

import com.peltaren.mob.track.MobileTracker;

public final class ReportManager {

  private static ReportManager instance;

  private TrackHandler handler;

  private ReportManager() {
    HandlerThread handlerThread = new HandlerThread("mobile_tracker_handler");
    handlerThread.start();
    handler = new TrackHandler(this, handlerThread.getLooper());
    // The first cycle waits firstDelaySeconds, so a value of 5 gives 5000 ms.
    handler.sendMessageDelayed(handler.obtainMessage(9, 1, 1), MobileTracker.firstDelaySeconds * 1000);
  }

  public static synchronized ReportManager getInstance() {
    if (instance == null) {
      instance = new ReportManager();
    }
    return instance;
  }

  public final void enqueue(EventPacket eventPacket) {
    Message msg = handler.obtainMessage(1, 1, 1, eventPacket);
    handler.sendMessage(msg);
  }

  public final void scheduleNext() {
    // The sender runs on its own thread, so the handler thread never blocks on the network.
    new ReportSender().start();
    Message handlerMsg = handler.obtainMessage(9, 1, 1);
    if (MobileTracker.getDebugMode()) {
      handler.sendMessageDelayed(handlerMsg, 10000L);
    } else {
      handler.sendMessageDelayed(handlerMsg, 60000L);
    }
  }

}
