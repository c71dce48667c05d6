/* A stand-in of the Kwai widget library's DefaultWidgetResourceSupplier, written from its callers:
 * which widgets a KwaiPlayerView shows. Each getter gives 0 for the view's built-in widget, -1 for
 * none, or a layout to inflate. */
package com.kwai.android.widget.support.playerview.supplier;

public class DefaultWidgetResourceSupplier {
  public int getLoadingResId() { return 0; }
  public int getVideoBottomProgressBarResId() { return 0; }
  public int getSeekBarResId() { return 0; }
  public int getVideoBottomBarContainerResId() { return 0; }
  public int getTotalTimeResId() { return 0; }
  public int getTotalTimeInPlayBtnResIdd() { return 0; }
  public int getChangeModeBtnResId() { return 0; }
}
