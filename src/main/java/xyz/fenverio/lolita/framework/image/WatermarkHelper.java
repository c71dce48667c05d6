/*
 * addWatermark draws the application's label on a mutable ARGB_8888 copy, so the source bitmap is
 * left as it was and the copy is returned.
 */
package xyz.fenverio.lolita.framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** Writes the app's name in the lower right corner of a copy of an image; null stays null. */
public final class WatermarkHelper {

    private WatermarkHelper() {
    }

    public static Bitmap addWatermark(Context context, Bitmap source) {
        if (source == null) {
            return null;
        }
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        // The text is a twentieth of the width, but at least 12 px. A 1080 px wide image gets 54
        // px text, set 27 px in from the right and bottom edges.
        paint.setTextSize(Math.max(12, bitmap.getWidth() / 20f));
        paint.setTextAlign(Paint.Align.RIGHT);
        String text = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        float margin = paint.getTextSize() / 2;
        new Canvas(bitmap).drawText(text, bitmap.getWidth() - margin, bitmap.getHeight() - margin, paint);
        return bitmap;
    }
}
