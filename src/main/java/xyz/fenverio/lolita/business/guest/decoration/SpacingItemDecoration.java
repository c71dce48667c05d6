/*
 * Adds a fixed gap above every RecyclerView item except the first, so spacing falls only between
 * items.
 */
package xyz.fenverio.lolita.business.guest.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
  private int spacing;
  private Context context;

  /**
   * Add space among items in RecyclerView, except top and bottom edge.
   */
  public SpacingItemDecoration(Context context, int spacing) {
    this.spacing = spacing;
    this.context = context;
  }

  @Override
  public final void getItemOffsets(
          Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

    // getChildAdapterPosition returns NO_POSITION (-1) for a view without an adapter position, so
    // such a view also gets the gap.
    int position = parent.getChildAdapterPosition(view);

    //position=0 ,top edge
     if(position == 0){
       return;
    }

    // The offset is in pixels and only the top is set, so the last item gets no bottom gap.
    outRect.top = spacing;
  }



}
