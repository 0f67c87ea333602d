/*
 * Holds one tracking event as a JSON array of type, name and timestamp, and appends the packet's
 * own key/value fields as a trailing object when it is serialized.
 */
package com.peltaren.mob.track.report;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EventPacket extends JSONObject {

  private JSONArray events;

  public static String sessionId;

  private boolean selfPending = true;

  private EventPacket() {}

  public EventPacket(int eventType, String eventName, long timestamp) {
    events = new JSONArray();
    events.put(eventType);
    events.put(eventName);
    events.put(timestamp);
  }

  public final String toJson() {
    // The flag makes the object go into the array only once, so repeated calls return the same
    // text.
    if (selfPending) {
      events.put(this);
      selfPending = false;
    }
    return events.toString();
  }

  public final String toWrappedJson() {
    events.put(this);
    JSONArray wrapEvent = new JSONArray();
    wrapEvent.put(events);
    return wrapEvent.toString();
  }
}
