/*
 * Spaces sticker items in a four-column RecyclerView grid. Each item's adapter position picks its
 * column, and the column sets fixed left and right insets in dp, mirrored when the parent lays out
 * right to left. Every item below the first row also gets a top margin from resources.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.spacing;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.kwai.android.widget.utils.RtlUtil;

import xyz.fenverio.lolita.business.R;

public final class StickerItemDecoration extends RecyclerView.ItemDecoration{


    /**
     * Held only to reach resources for the dp conversion and the top-margin dimension.
     */
    private Context context;

    public StickerItemDecoration(Context context) {
        this.context = context;
    }

    // Horizontal offsets for a four-column grid, mirrored in RTL layouts
    @Override
    public final void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // The column comes from (position + 1) % 4: 1 is the first column, 2 the second, 3 the
        // third and 0 the fourth. Left to right the insets run 16/4, 12/8, 8/12 and 4/16 dp, so
        // every item takes 20 dp and every gap is 16 dp (for example 4 + 12 between columns one
        // and two); this branch swaps sides for RTL.
        if (RtlUtil.isRtl(parent)) {
            // A NO_POSITION value of -1 gives (−1 + 1) % 4 = 0 and falls into the fourth-column
            // case.
            if ((parent.getChildAdapterPosition(view) + 1)%4 == 0) {
                outRect.left = (int)dpToPx(16);
                outRect.right = (int)dpToPx(4);
            } else if ((parent.getChildAdapterPosition(view) + 1)%4 == 1) {
                outRect.left = (int)dpToPx(4);
                outRect.right = (int)dpToPx(16);
            } else if ((parent.getChildAdapterPosition(view) + 1)%4 == 2) {
                outRect.left = (int)dpToPx(8);
                outRect.right = (int)dpToPx(12);
            } else if ((parent.getChildAdapterPosition(view) + 1)%4 == 3) {
                outRect.left = (int)dpToPx(12);
                outRect.right = (int)dpToPx(8);
            }
        } else {
            if ((parent.getChildAdapterPosition(view) + 1)%4 == 0) {
                outRect.left = (int)dpToPx(4);
                outRect.right = (int)dpToPx(16);
            } else if ((parent.getChildAdapterPosition(view) + 1)%4 == 1) {
                outRect.left = (int)dpToPx(16);
                outRect.right = (int)dpToPx(4);
            } else if ((parent.getChildAdapterPosition(view) + 1)%4 == 3) {
                outRect.left = (int)dpToPx(8);
                outRect.right = (int)dpToPx(12);
            } else if ((parent.getChildAdapterPosition(view) + 1)%4 == 2) {
                outRect.left = (int)dpToPx(12);
                outRect.right = (int)dpToPx(8);
            }
        }

        // Positions 0 to 3 form the first row and get no top space; every later position gets the
        // dimension as a gap above it.
        if (parent.getChildAdapterPosition(view) >= 4) {
            outRect.top = (int)context.getResources().getDimension(R.dimen.edit_photo_sticker_item_margin);
        } else {
            outRect.top = 0;
        }
    }

    /**
     * Converts dp to pixels with the display density; callers cast to int, so fractional pixels
     * are truncated.
     */
    private float dpToPx(int dp){

        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP
                , dp,
                context.getResources().getDisplayMetrics());
    }
}
