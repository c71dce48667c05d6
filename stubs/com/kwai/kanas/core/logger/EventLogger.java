// Stand-in of Kanas' EventLogger (not served), written from its callers (ImMessageEvents): keeps
// every page and element event it is given, in order.
package com.kwai.kanas.core.logger;

import com.kwai.kanas.event.ElementEvent;
import com.kwai.kanas.model.PageEvent;

import java.util.ArrayList;
import java.util.List;

public final class EventLogger {
  /** The logged events (PageEvent or ElementEvent), oldest first. */
  public static final List<Object> LOGGED = new ArrayList<>();

  private EventLogger() {}

  public static synchronized void logPageEvent(PageEvent event) {
    LOGGED.add(event);
  }

  public static synchronized void logElementEvent(ElementEvent event) {
    LOGGED.add(event);
  }
}
