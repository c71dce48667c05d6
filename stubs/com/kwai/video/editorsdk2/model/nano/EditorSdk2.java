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

    /** A project: its tracks, overlays, margin colour and output size (0 = computed). */
    public static final class VideoEditorProject {
        public TrackAsset[] trackAssets = new TrackAsset[0];
        /**
         * Left null here, while trackAssets starts as an empty array; generated nano protobuf
         * messages start every repeated field as an empty array, so code run against this stub
         * must check animatedSubAssets for null.
         */
        public AnimatedSubAsset[] animatedSubAssets;
        public Color marginColor;
        public int projectOutputWidth;
        public int projectOutputHeight;
    }

    /** One source file on the track, with the probed size and duration (seconds). */
    public static final class TrackAsset {
        public String assetPath;
        public int width;
        public int height;
        public double duration;
        public int positioningMethod;
        public PictureAdjustmentParam pictureAdjustmentParam;
        public AssetTransform assetTransform;
        public PaddingAreaOptions paddingAreaOptions;
        public TimeRange clippedRange;
        public CropOptions cropOptions;
    }

    public static final class AssetTransform {
        public double positionX;
        public double positionY;
        public double scaleX;
        public double scaleY;
        public double rotate;
    }

    public static final class CropOptions {
        public int width;
        public int height;
        public AssetTransform transform;
    }

    public static final class PaddingAreaOptions {
        public Color color;
        public boolean useCurrentFrame;
        public PaddingAreaImageOptions image;
    }

    public static final class PaddingAreaImageOptions {
        public String path;
        public BlurOptions blurOptions;
    }

    public static final class BlurOptions {
        public int type;
        public float gaussianBlurRadius;
    }

    public static final class TimeRange {
        public double start;
        public double duration;
    }

    public static final class AnimatedSubAsset {
        public String assetPath;
        public AssetTransform assetTransform;
        public TimeRange displayRange;
    }

    public static final class EditorSdkError {
        public int code;
        public int type;
        public String message;
    }

    public static final class ExportOptions {
        public int width;
        public int height;
        public String x264Params;
        public String x264Preset;
        public boolean noFastStart;
    }

    /** A time range that was rendered by an export. */
    public static final class RenderRange {
        public double start;
        public double duration;
    }

    public static final class Color {
        public float red;
        public float green;
        public float blue;
        public float alpha;
    }

    public static final class PictureAdjustmentParam {
        public float brightness;
        public float contrast;
        public float saturation;
    }
}
