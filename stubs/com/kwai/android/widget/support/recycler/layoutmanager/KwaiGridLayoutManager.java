/* A stand-in of the Kwai widget library's KwaiGridLayoutManager, written from its callers: a
 * GridLayoutManager whose smooth scrolls take 1/rate of the usual time per pixel. */
package com.kwai.android.widget.support.recycler.layoutmanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public class KwaiGridLayoutManager extends GridLayoutManager {
  private float mRate = 1f;

  public KwaiGridLayoutManager(Context context, int spanCount) { super(context, spanCount); }

  public KwaiGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
    super(context, spanCount, orientation, reverseLayout);
  }

  public void setScrollVectorSpeedRate(float rate) { mRate = rate; }

  @Override
  public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
    startSmoothScroll(KwaiLinearLayoutManager.scroller(recyclerView.getContext(), position, mRate));
  }
}
