/*
 * Stand-in of ClipKit's decoder config manager, written from its callers: it holds the decoder
 * config the editor SDK was given, or null before one is set, and tells whether it decodes a track.
 */
package com.kwai.video.clipkit.config.decoder;

import com.kwai.video.editorsdk2.EditorSdk2Utils;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

public final class DecoderConfigManager {
    private static final DecoderConfigManager INSTANCE = new DecoderConfigManager();

    public static DecoderConfigManager getInstance() {
        return INSTANCE;
    }

    public EditorSdk2.AndroidDecoderConfig getDecoderConfig() {
        return EditorSdk2Utils.getAndroidDecoderConfig();
    }

    /** A track is decoded in hardware when the config names a hardware decoder type. */
    public static boolean isSupported(EditorSdk2.TrackAsset asset, EditorSdk2.AndroidDecoderConfig config) {
        return asset != null && config != null && config.cvdType != 0;
    }
}
