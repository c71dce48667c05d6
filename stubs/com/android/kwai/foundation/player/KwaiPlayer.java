/* Stand-in of the Kwai player library (a player, not rebuilt), written from its callers. */
package com.android.kwai.foundation.player;

import android.content.Context;

public class KwaiPlayer {
    private static Context sAppContext;

    /** Sets the library up once per process: it keeps the application context. */
    public static void init(Context context) {
        sAppContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return sAppContext != null;
    }
}
