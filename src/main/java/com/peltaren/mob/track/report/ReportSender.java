/*
 * Uploads tracking data on its own thread. With no packet, it sends the pending merged report and
 * deletes "mt_report" only after a successful send, so a failed batch is resent on the next cycle.
 * With a packet, it first saves the packet to an "mterror_" file and then sends it. The file is
 * deleted only on success, otherwise the next merge folds it into a batch. Sending posts the data
 * as one form field, through the APN proxy when there is one.
 */
package com.peltaren.mob.track.report;

import android.content.Context;
import android.net.Uri;

import com.peltaren.mob.track.MobileTracker;
import com.peltaren.mob.track.util.Logger;
import com.peltaren.mob.track.util.SystemInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public final class ReportSender extends Thread {

  private EventPacket packet = null;

  public ReportSender() {}

  public ReportSender(EventPacket packet) {
    this.packet = packet;
    // Calling toJson here already appends the packet to its event array, so later toJson calls
    // return this same text.
    Logger.debug(packet.toJson());
  }

  /**
   * Returns true only when a response body was read. No network, or a response without a body,
   * gives false, and any 4xx or 5xx status throws instead.
   */
  private static boolean send(String info) throws IOException {
    boolean isOk = false;
    String responseText = null;
    Logger.debugWithTag("MobileTracker", "Start sending log");
    if (SystemInfo.isNetworkConnected(MobileTracker.appContext)) {
      Context context = MobileTracker.appContext;
      String appKey = MobileTracker.getAppKey();
      String appChannelId = MobileTracker.getAppChannelId();
      String deviceId = MobileTracker.deviceId;
      String requestUrl = "http://t.tracker.example/tracker/appLog"
              + "?appkey=" + Uri.encode(appKey) + "&channel=" + Uri.encode(appChannelId) + "&ostype=android" + "&install=" + deviceId + "&v=1";
      BasicHttpParams basicHttpParam = new BasicHttpParams();
      HttpConnectionParams.setConnectionTimeout(basicHttpParam, 5000);
      HttpConnectionParams.setSoTimeout(basicHttpParam, 5000);
      HttpConnectionParams.setSocketBufferSize(basicHttpParam, 8192);
      DefaultHttpClient client = new DefaultHttpClient(basicHttpParam);
      // The proxy is used only when SystemInfo returns one for the current connection.
      HttpHost proxy = SystemInfo.getApnProxy(context);
      if (proxy != null) {
        Logger.debug("Connect use proxy");
        client.getParams().setParameter("http.route.default-proxy", proxy);
      }
      HttpPost httppost = new HttpPost(requestUrl);
      httppost.setHeader("User-Agent", "Android");
      httppost.setHeader("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
      httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
      List list = new ArrayList();
      list.add(new BasicNameValuePair("info", info));
      httppost.setEntity(new UrlEncodedFormEntity(list, "utf-8"));
      HttpResponse response = client.execute(httppost);
      if (response != null) {
        if (response.getStatusLine() != null) {
          String status = Integer.toString(response.getStatusLine().getStatusCode());
          // The status code is checked by its leading digit, so any 4xx or 5xx response counts as
          // a failure.
          if (status.startsWith("4") || status.startsWith("5")) {
            throw new IOException("Host returned error code " + status);
          }
        }
        responseText = EntityUtils.toString(response.getEntity());
      }
      Logger.debugWithTag("MobileTracker", "send result=" + responseText);
    } else {
      Logger.debugWithTag("MobileTracker", "Network not available, dismiss sending");
    }
    if (responseText != null) {
      isOk = true;
    }
    return isOk;
  }

  @Override
  public final void run() {
    if (packet == null) {
      String report = ReportFiles.readPendingReport();
      if (report != null) {
        try {
          if (send(report)) {
            // On failure or exception the batch file remains, so readPendingReport returns it
            // again on the next cycle.
            ReportFiles.deleteFile("mt_report");
          }
        } catch (Exception e) {
          Logger.error("MobileTracker","Error when sending event report:" + e);
        }
      }
    } else {
      String savedFile = null;
      String json = packet.toJson();
      // The file is named by the current time, so it fits the "prefix_number" rule that pruning
      // and merging need.
      String fileName = "mterror_" + System.currentTimeMillis();
      if (json != null && ReportFiles.writeFile(fileName, json)) {
        savedFile = fileName;
      }
      // Nothing is sent when the local copy could not be saved.
      if (savedFile != null) {
        Logger.debugWithTag("MobileTracker", "Log File saved =>" + savedFile);
        try {
          if (send(packet.toWrappedJson())) {
            ReportFiles.deleteFile(savedFile);
          }
        } catch (Exception e) {
          Logger.error("MobileTracker","Error when sending exception report :" + e);
        }
      }
    }
  }


}
