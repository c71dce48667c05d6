/*
 * Spacing of the recommended users strip: a gap before each item and after the last.
 */
package xyz.fenverio.lolita.business.main.im.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import xyz.fenverio.lolita.business.R;

public class ImConversationRecommendItemDecoration extends RecyclerView.ItemDecoration {
    private final int mGap;

    public ImConversationRecommendItemDecoration(Context context) {
        mGap = context.getResources().getDimensionPixelSize(R.dimen.im_item_gap);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The child's position in the adapter, compared below with the current item count.
        int position = parent.getChildAdapterPosition(view);
        outRect.left = mGap;
        // With 5 items, only position 4 also gets the right gap, so the strip has one gap at each
        // end and one between neighbours.
        if (position == state.getItemCount() - 1) {
            outRect.right = mGap;
        }
    }
}
