/* A stand-in of the Kwai widget library's IWidgetViewController, written from its callers: the
 * gestures a KwaiPlayerView reports. */
package com.kwai.android.widget.support.playerview.controller;

import com.kwai.android.widget.support.playerview.KwaiPlayerView;

public interface IWidgetViewController {
  interface OnGestureHappenedListener {
    void onPlayClick();

    void onPauseClick();

    void onRetryClick();

    void onReplayClick();

    void onScreenCleared();

    void onJustClickClearScreen();

    void onChangeModeClick(KwaiPlayerView.ScreenMode currentScreenMode);
  }
}
