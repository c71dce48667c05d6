/*
 * Gives every item, the last one included, a bottom offset of mSpace pixels and no offset on the
 * other three sides.
 */
package xyz.fenverio.lolita.business.main.profile.feed.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A gap of the given size under each work. */
public class ProfileFeedItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public ProfileFeedItemDecoration(Context context, int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, mSpace);
    }
}
