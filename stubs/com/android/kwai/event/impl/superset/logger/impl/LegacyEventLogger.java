/* A stand-in of the com.android.kwai.event library's share, real-show and video-stat event
 * builders, written from their callers. */
package com.android.kwai.event.impl.superset.logger.impl;

public class LegacyEventLogger extends BaseEventLogger<LegacyEventLogger> {
  public LegacyEventLogger(String kind) {
    super(kind);
  }
}
