package xyz.fenverio.lolita.framework.storage.file;

import android.content.Context;

import java.io.File;

import xyz.fenverio.lolita.framework.data.config.AppConfig;

/**
 * The app's directories. Each getter creates its directory when missing.
 */
public final class AppStorageDirs {

    private static Context context() {
        return AppConfig.application;
    }

    /** Root of the app's own files: external files dir, or the internal one when none. */
    public static File getRootDir() {
        File dir = context().getExternalFilesDir(null);
        return prepareDir(dir != null ? dir : context().getFilesDir());
    }

    public static File getBaseDir() {
        return getRootDir();
    }

    public static File getStorageDir() {
        return getRootDir();
    }

    /** IM SDK data, internal storage. */
    public static File getPrimaryDir() {
        return prepareDir(new File(context().getFilesDir(), "im"));
    }

    /** IM SDK media, the root directory. */
    public static File getSecondaryDir() {
        return prepareDir(new File(getRootDir(), "im"));
    }

    public static File getColdDataDir() {
        return prepareDir(new File(context().getFilesDir(), "cold_data"));
    }

    public static File getFontDir() {
        return prepareDir(new File(getRootDir(), "font"));
    }

    public static File getStickerDir() {
        return prepareDir(new File(getRootDir(), "sticker"));
    }

    /** Path of the sticker directory. */
    public static String getDirectory() {
        return getStickerDir().getAbsolutePath();
    }

    public static File getCacheDir() {
        return prepareDir(context().getCacheDir());
    }

    /** External cache dir, or the internal one when none. */
    public static File getExtraCacheDir() {
        File dir = context().getExternalCacheDir();
        return prepareDir(dir != null ? dir : context().getCacheDir());
    }

    /** Video timeline thumbnails. */
    public static File getTimeLineDir() {
        return prepareDir(new File(getCacheDir(), "timeline"));
    }

    /** Video frames, one sub folder per video. */
    public static File getFrameDir() {
        return prepareDir(new File(getCacheDir(), "frame"));
    }

    /** Makes dir a directory: a plain file in its place is removed, missing folders are made. */
    public static File prepareDir(File dir) {
        if (dir.isFile()) {
            dir.delete();
        }
        dir.mkdirs();
        return dir;
    }
}
