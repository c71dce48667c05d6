/*
 * compress first reads only the image bounds. It then picks a power-of-two sample size, decodes at
 * that size and scales the remainder with createScaledBitmap. The JPEG goes to dst, and callback
 * hears onSuccess(dst) or onFailure on the calling thread.
 */
package xyz.fenverio.lolita.framework.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shrinks an image file to fit a box and writes it as JPEG.
 */
public final class ImageCompressor {

    public static final class Holder {
        public static final ImageCompressor INSTANCE = new ImageCompressor();
    }

    public interface Callback {
        void onSuccess(File file);

        void onFailure();
    }

    /**
     * Decodes src scaled down (never up) to fit maxWidth x maxHeight, keeping its aspect ratio,
     * writes it to dst as JPEG of the given quality and tells callback.
     */
    public static void compress(File src, File dst, int maxWidth, int maxHeight, int quality,
                                Callback callback) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getAbsolutePath(), opts);
        // Bounds of zero or less mean the file could not be read as an image.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            callback.onFailure();
            return;
        }
        int sample = 1;
        // Doubles only while halving again would still cover the box, so the decoded image is
        // never smaller than the box. For example, 4000x3000 into 1080x1080 gives sample 2
        // (2000x1500), because sample 4 would give 1000x750.
        while (opts.outWidth / (sample * 2) >= maxWidth && opts.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(src.getAbsolutePath(), opts);
        if (bitmap == null) {
            callback.onFailure();
            return;
        }
        // The smaller ratio makes both sides fit, and the cap at 1 keeps a small image at its
        // size. For 2000x1500 into 1080x1080 the scale is 0.54, which gives 1080x810.
        float scale = Math.min(1f, Math.min(maxWidth / (float) bitmap.getWidth(),
                maxHeight / (float) bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // The sampled bitmap is freed as soon as the scaled copy exists.
            bitmap.recycle();
            bitmap = scaled;
        }
        File parent = dst.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        boolean ok;
        try (OutputStream out = new FileOutputStream(dst)) {
            ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            ok = false;
        }
        // Recycled on success and on failure alike, because only the file is handed on.
        bitmap.recycle();
        if (ok) {
            callback.onSuccess(dst);
        } else {
            callback.onFailure();
        }
    }
}
