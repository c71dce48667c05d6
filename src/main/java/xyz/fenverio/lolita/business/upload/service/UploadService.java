package xyz.fenverio.lolita.business.upload.service;

/**
 * Upload of a work. So far only the ratio rule the cover picker reads: a canvas of 9:16 (width /
 * height) fills the screen, so its frames are taken at the preview's size.
 */
public final class UploadService {

    public static boolean isFullScreenRatio(float ratio) {
        return Math.abs(ratio - 9f / 16f) < 0.01f;
    }
}
