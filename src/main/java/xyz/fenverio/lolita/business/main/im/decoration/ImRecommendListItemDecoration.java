/*
 * Spacing of the recommend-only list: a gap below each row.
 */
package xyz.fenverio.lolita.business.main.im.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import xyz.fenverio.lolita.business.R;

/**
 * Uses the same im_item_gap size as the strip decoration, but applied below each row instead of
 * beside it.
 */
public class ImRecommendListItemDecoration extends RecyclerView.ItemDecoration {
    private final int mGap;

    public ImRecommendListItemDecoration(Context context) {
        mGap = context.getResources().getDimensionPixelSize(R.dimen.im_item_gap);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // No position is checked, so every child gets the gap below it, the last one included.
        outRect.bottom = mGap;
    }
}
