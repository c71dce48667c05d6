/* A stand-in of the com.android.kwai.event library's ShowEventLogger, written from its callers: the
 * builder of a show event. */
package com.android.kwai.event.impl.superset.logger.impl;

public class ShowEventLogger extends BaseEventLogger<ShowEventLogger> {
  public ShowEventLogger() {
    super("show");
  }
}
