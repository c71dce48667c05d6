/*
 * Stand-in of the editor SDK's entry points (a renderer, not rebuilt), written from its callers:
 * it keeps the resource directory, library loader and decoder config it is given.
 */
package com.kwai.video.editorsdk2;

import android.content.Context;

import com.kwai.ksvideorendersdk.EditorSDKSoLoader;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

public final class EditorSdk2Utils {
    private static String sResourceDir;
    private static EditorSDKSoLoader.Handler sLoader;
    private static EditorSdk2.AndroidDecoderConfig sDecoderConfig;

    private EditorSdk2Utils() {}

    public static void initJni(Context context, String resourceDir, EditorSDKSoLoader.Handler loader) {
        sResourceDir = resourceDir;
        sLoader = loader;
    }

    public static String getResourceDir() {
        return sResourceDir;
    }

    public static void setAndroidDecoderConfig(EditorSdk2.AndroidDecoderConfig config) {
        sDecoderConfig = config;
    }

    public static EditorSdk2.AndroidDecoderConfig getAndroidDecoderConfig() {
        return sDecoderConfig;
    }
}
