/* A stand-in of the Kwai widget library's SimpleGestureHappenedAdapter, written from its callers:
 * a gesture listener that ignores every gesture until overridden. */
package com.kwai.android.widget.support.playerview;

import com.kwai.android.widget.support.playerview.controller.IWidgetViewController;

public class SimpleGestureHappenedAdapter implements IWidgetViewController.OnGestureHappenedListener {
  @Override public void onPlayClick() {}
  @Override public void onPauseClick() {}
  @Override public void onRetryClick() {}
  @Override public void onReplayClick() {}
  @Override public void onScreenCleared() {}
  @Override public void onJustClickClearScreen() {}
  @Override public void onChangeModeClick(KwaiPlayerView.ScreenMode currentScreenMode) {}
}
