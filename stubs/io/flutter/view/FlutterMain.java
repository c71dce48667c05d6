/* Stand-in of the Flutter engine's loader (a host engine, not rebuilt): records that it was started. */
package io.flutter.view;

import android.content.Context;

public final class FlutterMain {
    private static boolean sInitialized;

    private FlutterMain() {}

    public static void startInitialization(Context context) {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
