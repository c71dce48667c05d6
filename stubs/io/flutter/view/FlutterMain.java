/* Stand-in of the Flutter engine's loader (a host engine, not rebuilt): records that it was started. */
package io.flutter.view;

import android.content.Context;

public final class FlutterMain {
    private static boolean sInitialized;

    private FlutterMain() {}

    public static void startInitialization(Context context) {
        sInitialized = true;
    }

    public static void ensureInitializationComplete(Context context, String[] args) {
        if (!sInitialized) {
            throw new IllegalStateException("ensureInitializationComplete must be called after startInitialization");
        }
    }

    public static String findAppBundlePath(Context context) {
        return new java.io.File(context.getDir("flutter", Context.MODE_PRIVATE), "flutter_assets").getPath();
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
