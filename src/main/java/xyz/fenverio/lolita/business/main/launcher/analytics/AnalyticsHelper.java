/*
 * The home page switch events, sent through EventReporter: a feed tab shown, the feed page left,
 * the profile page left.
 */
package xyz.fenverio.lolita.business.main.launcher.analytics;

import xyz.fenverio.lolita.business.main.launcher.event.EventReporter;

public final class AnalyticsHelper {
  private AnalyticsHelper() {
  }

  public static void onClickMainTab(int tabId) {
    EventReporter.reportSingleFeedShow(tabId);
  }

  public static void showFeedPageOnPause(int tabId) {
    EventReporter.reportSingleFeedExit(tabId);
  }

  public static void showProfilePageOnPause() {
    EventReporter.reportUserShow();
  }
}
