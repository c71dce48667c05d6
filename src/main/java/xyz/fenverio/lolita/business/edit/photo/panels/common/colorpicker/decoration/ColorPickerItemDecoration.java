/*
 * Gives each colour cell fixed margins measured in density-independent pixels.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Even gaps between the swatches of a horizontal colour row. */
public class ColorPickerItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 8 dp in pixels. At a density of 2 this is 16 px: 8 px on each side, so two cells sit 16
        // px apart, with 16 px above and below.
        int gap = (int) (8 * view.getResources().getDisplayMetrics().density);
        outRect.set(gap / 2, gap, gap / 2, gap);
    }
}
