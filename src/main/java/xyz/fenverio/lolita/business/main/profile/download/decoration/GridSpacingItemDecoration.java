/*
 * Item decoration for a three-column grid. Every cell gets the same bottom spacing, and horizontal
 * spacing is split so each column's left plus right offset adds up to two thirds of spacing, which
 * keeps cell widths equal.
 */
package xyz.fenverio.lolita.business.main.profile.download.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    private boolean alignLeft;

    public GridSpacingItemDecoration(int spacing, boolean alignLeft) {
        this.spacing = spacing;
        this.alignLeft = alignLeft;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view);
        outRect.bottom = spacing;

        // This branch is the middle column. With spacing 30 it gets 10 on each side; alignLeft
        // then puts 20 on the first column's left and the last column's right, otherwise on their
        // inner sides, with 0 at the outer edges.
        if ((position + 2) % 3 == 0) {
            outRect.right = (int) (spacing / 3.0f);
            outRect.left = (int) (spacing / 3.0f);
        }

        if (alignLeft) {
            if (position % 3 == 0) {
                outRect.left = (int) (spacing / 3.0f * 2);
                return;
            }
            if ((position + 1) % 3 == 0) {
                outRect.right = (int) (spacing / 3.0f * 2);
                return;
            }
            return;
        }

        if (position % 3 == 0) {
            outRect.right = (int) (spacing / 3.0f * 2);
            return;
        }
        if ((position + 1) % 3 == 0) {
            outRect.left = (int) (spacing / 3.0f * 2);
        }
    }
}
