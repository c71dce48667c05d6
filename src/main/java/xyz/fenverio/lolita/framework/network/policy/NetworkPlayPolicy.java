/*
 * Reports true only when the active network, read from the system connectivity service through
 * AppConfig's application context, is connected and of Wi-Fi type.
 */
package xyz.fenverio.lolita.framework.network.policy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import xyz.fenverio.lolita.framework.data.config.AppConfig;

/**
 * Whether videos may play by themselves: on Wi-Fi, not on mobile data.
 */
public final class NetworkPlayPolicy {

    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager)
                AppConfig.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network gives false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
