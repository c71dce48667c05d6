/*
 * Adds edge spacing to a frame list. The first adapter item gets the start padding dimension and
 * the last item gets the end padding, placed on the left or the right depending on leftAligned.
 * Middle items get no offset.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import xyz.fenverio.lolita.business.R;

/**
 * @desc : 帧View的具体显示和 大小的设计
 */
public final class FrameItemDecoration extends RecyclerView.ItemDecoration {

  private boolean leftAligned;

  public FrameItemDecoration(boolean leftAligned) {
    this.leftAligned = leftAligned;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);

    int childAdapterPosition = parent.getChildAdapterPosition(view);
    RecyclerView.Adapter adapter = parent.getAdapter();
    // With a single item, position 0 takes this branch, so only the start padding is applied.
    if (childAdapterPosition == 0) {
      int space = (int) (view.getContext().getResources()
          .getDimension(R.dimen.edit_video_crop_time_frame_padding_start));
      // When leftAligned is set the sides swap: the first item's space goes on its right and the
      // last item's on its left.
      if (leftAligned) {
        //靠左
        outRect.right = space;
      } else {
        outRect.left = space;
      }
    } else if (adapter != null && childAdapterPosition == adapter.getItemCount() - 1) {
      int space = (int) (view.getContext().getResources()
          .getDimension(R.dimen.edit_video_crop_time_frame_padding_end));
      if (leftAligned) {
        outRect.left = space;
      } else {
        outRect.right = space;
      }
    }
  }
}
