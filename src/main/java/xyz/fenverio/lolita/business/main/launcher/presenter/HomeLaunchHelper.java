/*
 * Called when HomeActivity is built: makes sure the launch time is known and logs how long the
 * launch took to reach the home screen.
 */
package xyz.fenverio.lolita.business.main.launcher.presenter;

import android.os.SystemClock;

import cn.xuhao.android.lib.utils.L;

import xyz.fenverio.lolita.framework.data.config.AppConfig;

public final class HomeLaunchHelper {
  private HomeLaunchHelper() {
  }

  public static void onHomeLaunched() {
    AppConfig.ensureInit(AppConfig.launchState);
    L.i("HomeLaunchHelper", "home shown "
        + (SystemClock.elapsedRealtime() - AppConfig.launchElapsedTime) + " ms after launch");
  }
}
