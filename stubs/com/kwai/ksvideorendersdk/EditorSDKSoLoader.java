/* Stand-in of the editor SDK's native-library loader contract (a renderer, not rebuilt). */
package com.kwai.ksvideorendersdk;

public final class EditorSDKSoLoader {
    private EditorSDKSoLoader() {}

    public interface Handler {
        void loadLibrary(String name);
    }
}
