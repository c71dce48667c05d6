package xyz.fenverio.lolita.framework.util.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws a view, also one not attached to a window, into a bitmap of its own size.
 */
public final class ViewSnapshots {

    /** Measures (by its layout params; WRAP_CONTENT when none), lays out and draws the view. */
    public static Bitmap capture(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        view.measure(spec(lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.width),
                spec(lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height));
        int w = Math.max(1, view.getMeasuredWidth());
        int h = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int spec(int size) {
        return size >= 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
}
