/* Stand-in of ClipKit's environment holder, written from its callers. */
package com.kwai.video.clipkit.base.env;

public final class ClipKitEnv {
    private static final ClipKitEnv INSTANCE = new ClipKitEnv();

    private ClipKitEnv() {}

    public static ClipKitEnv getInstance() {
        return INSTANCE;
    }
}
