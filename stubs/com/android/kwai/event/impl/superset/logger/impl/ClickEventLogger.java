/* A stand-in of the com.android.kwai.event library's ClickEventLogger, written from its callers: the
 * builder of a click event. */
package com.android.kwai.event.impl.superset.logger.impl;

public class ClickEventLogger extends BaseEventLogger<ClickEventLogger> {
  public ClickEventLogger() {
    super("click");
  }
}
