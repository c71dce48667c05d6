/* Stand-in of the editor SDK's model messages, written from their callers. */
package com.kwai.video.editorsdk2.model.nano;

public final class EditorSdk2 {
    private EditorSdk2() {}

    /** Which video decoder the editor uses (cvd/tvd type) and whether the decoder caches. */
    public static final class AndroidDecoderConfig {
        public int cvdType;
        public boolean cvdCacheOn;
        public int tvdType;
    }
}
