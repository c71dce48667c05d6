/*
 * Stand-in of the editor SDK's entry points (a renderer, not rebuilt), written from its callers:
 * it keeps the resource directory, library loader and decoder config it is given, builds projects
 * whose tracks hold the file's real size and duration (platform media classes first, else the
 * file's own MP4 header or image bounds) and computes sizes and durations from them.
 */
package com.kwai.video.editorsdk2;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.Pair;

import com.kwai.ksvideorendersdk.EditorSDKSoLoader;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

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

    /** The SDK's scratch folder (export segments). */
    static File tempDir(Context context) {
        return new File(context.getCacheDir(), "editorsdk_tmp");
    }

    public static void deleteAllTempFiles(Context context) {
        File[] files = tempDir(context).listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public static EditorSdk2.VideoEditorProject createProjectWithFileArray(String[] paths)
            throws EditorSdk2InternalErrorException {
        EditorSdk2.VideoEditorProject project = new EditorSdk2.VideoEditorProject();
        project.trackAssets = new EditorSdk2.TrackAsset[paths.length];
        for (int i = 0; i < paths.length; i++) {
            project.trackAssets[i] = probe(paths[i]);
        }
        return project;
    }

    private static EditorSdk2.TrackAsset probe(String path) throws EditorSdk2InternalErrorException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new EditorSdk2InternalErrorException("no such file: " + path);
        }
        EditorSdk2.TrackAsset asset = new EditorSdk2.TrackAsset();
        asset.assetPath = path;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (d != null && w != null && h != null) {
                asset.duration = Long.parseLong(d) / 1000.0;
                asset.width = Integer.parseInt(w);
                asset.height = Integer.parseInt(h);
            }
        } catch (RuntimeException ignored) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (asset.duration <= 0 || asset.width <= 0) {
            try {
                readMp4Header(file, asset);
            } catch (IOException e) {
                throw new EditorSdk2InternalErrorException("unreadable media: " + path);
            }
        }
        if (asset.duration <= 0 || asset.width <= 0 || asset.height <= 0) {
            // not a video: a still image has a size and no duration
            asset.duration = 0;
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            asset.width = bounds.outWidth;
            asset.height = bounds.outHeight;
            if (asset.width <= 0 || asset.height <= 0) {
                throw new EditorSdk2InternalErrorException("not a video or image: " + path);
            }
        }
        return asset;
    }

    /** Reads duration (mvhd) and the first sized track (tkhd) from an MP4/MOV file's boxes. */
    private static void readMp4Header(File file, EditorSdk2.TrackAsset asset) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long pos = 0;
            long end = raf.length();
            while (pos + 8 <= end) {
                raf.seek(pos);
                long size = raf.readInt() & 0xffffffffL;
                int type = raf.readInt();
                int header = 8;
                if (size == 1) {
                    size = raf.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = end - pos;
                }
                if (size < header) {
                    return;
                }
                if (type == 0x6d6f6f76 /* moov */ && size < (64 << 20)) {
                    byte[] moov = new byte[(int) (size - header)];
                    raf.readFully(moov);
                    readBoxes(ByteBuffer.wrap(moov), asset);
                    return;
                }
                pos += size;
            }
        }
    }

    private static void readBoxes(ByteBuffer b, EditorSdk2.TrackAsset asset) {
        while (b.remaining() >= 8) {
            int start = b.position();
            int size = b.getInt();
            int type = b.getInt();
            if (size < 8 || start + size > b.limit()) {
                return;
            }
            if (type == 0x7472616b /* trak */) {
                ByteBuffer inner = b.slice();
                inner.limit(size - 8);
                readBoxes(inner, asset);
            } else if (type == 0x6d766864 /* mvhd */) {
                int version = b.get() & 0xff;
                b.position(b.position() + 3 + (version == 1 ? 16 : 8));
                long timescale = b.getInt() & 0xffffffffL;
                long duration = version == 1 ? b.getLong() : b.getInt() & 0xffffffffL;
                if (timescale > 0) {
                    asset.duration = (double) duration / timescale;
                }
            } else if (type == 0x746b6864 /* tkhd */ && asset.width <= 0) {
                b.position(start + size - 8);
                asset.width = b.getInt() >>> 16;
                asset.height = b.getInt() >>> 16;
            }
            b.position(start + size);
        }
    }

    public static EditorSdk2.AssetTransform createIdentityTransform() {
        EditorSdk2.AssetTransform transform = new EditorSdk2.AssetTransform();
        transform.positionX = 50;
        transform.positionY = 50;
        transform.scaleX = 100;
        transform.scaleY = 100;
        return transform;
    }

    public static EditorSdk2.TimeRange createTimeRange(double start, double duration) {
        EditorSdk2.TimeRange range = new EditorSdk2.TimeRange();
        range.start = start;
        range.duration = duration;
        return range;
    }

    /** Sum of each track's kept length: its clipped range if set, else the whole file. */
    public static double getComputedDuration(EditorSdk2.VideoEditorProject project) {
        double total = 0;
        for (EditorSdk2.TrackAsset asset : project.trackAssets) {
            total += asset.clippedRange != null ? asset.clippedRange.duration : asset.duration;
        }
        return total;
    }

    public static int getTrackAssetWidth(EditorSdk2.TrackAsset asset) {
        return asset.width;
    }

    public static int getTrackAssetHeight(EditorSdk2.TrackAsset asset) {
        return asset.height;
    }

    /** The output size if set, else the first track's crop, else its size. */
    public static int getComputedWidth(EditorSdk2.VideoEditorProject project) {
        if (project.projectOutputWidth > 0) {
            return project.projectOutputWidth;
        }
        EditorSdk2.TrackAsset asset = project.trackAssets[0];
        return asset.cropOptions != null && asset.cropOptions.width > 0 ? asset.cropOptions.width : asset.width;
    }

    public static int getComputedHeight(EditorSdk2.VideoEditorProject project) {
        if (project.projectOutputHeight > 0) {
            return project.projectOutputHeight;
        }
        EditorSdk2.TrackAsset asset = project.trackAssets[0];
        return asset.cropOptions != null && asset.cropOptions.height > 0 ? asset.cropOptions.height : asset.height;
    }

    public static EditorSdk2.Color createRGBAColor(float red, float green, float blue, float alpha) {
        EditorSdk2.Color color = new EditorSdk2.Color();
        color.red = red;
        color.green = green;
        color.blue = blue;
        color.alpha = alpha;
        return color;
    }

    public static EditorSdk2.ExportOptions createDefaultExportOptions() {
        EditorSdk2.ExportOptions options = new EditorSdk2.ExportOptions();
        options.x264Preset = "veryfast";
        options.x264Params = "";
        return options;
    }

    /** The computed size scaled down (never up) to fit maxWidth x maxHeight, in even numbers. */
    public static Pair<Integer, Integer> getExportSize(EditorSdk2.VideoEditorProject project,
            int maxWidth, int maxHeight) throws EditorSdk2InternalErrorException {
        int width = getComputedWidth(project);
        int height = getComputedHeight(project);
        if (width <= 0 || height <= 0) {
            throw new EditorSdk2InternalErrorException("project has no size");
        }
        double scale = Math.min(1.0, Math.min((double) maxWidth / width, (double) maxHeight / height));
        return new Pair<>((int) (width * scale) & ~1, (int) (height * scale) & ~1);
    }

    /** A project needs transcoding before editing when it is larger than the limit or not decodable. */
    public static boolean shouldBeTranscodedToEditor(EditorSdk2.VideoEditorProject project, int maxWidth,
            int maxHeight, boolean decoderSupported) {
        return !decoderSupported || getComputedWidth(project) > maxWidth || getComputedHeight(project) > maxHeight;
    }
}
