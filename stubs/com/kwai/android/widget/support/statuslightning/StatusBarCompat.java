/* A stand-in of the Kwai widget library's StatusBarCompat, written from its callers: status bar
 * height and look through the window's flags. */
package com.kwai.android.widget.support.statuslightning;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class StatusBarCompat {
  private StatusBarCompat() {}

  public static int getStatusHeight(Activity activity) {
    int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
    return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
  }

  /** Light status bar (dark icons) when lightning is true. */
  public static void setStatusBarBgLightning(Activity activity, boolean lightning) {
    View decor = activity.getWindow().getDecorView();
    int flags = decor.getSystemUiVisibility();
    flags = lightning ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
    decor.setSystemUiVisibility(flags);
  }

  public static void setStatusBarFullTransparent(Activity activity) {
    Window window = activity.getWindow();
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    View decor = window.getDecorView();
    decor.setSystemUiVisibility(decor.getSystemUiVisibility()
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    window.setStatusBarColor(Color.TRANSPARENT);
  }
}
