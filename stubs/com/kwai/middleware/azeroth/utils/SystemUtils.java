/* Stand-in of Azeroth's SystemUtils (not served): the device id is ANDROID_ID. */
package com.kwai.middleware.azeroth.utils;

import android.content.Context;
import android.provider.Settings;

public final class SystemUtils {
    private SystemUtils() {}

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : "ANDROID_" + id;
    }
}
