/* A stand-in of the Kwai widget library's KwaiLinearLayoutManager, written from its callers: a
 * LinearLayoutManager whose smooth scrolls take 1/rate of the usual time per pixel. */
package com.kwai.android.widget.support.recycler.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class KwaiLinearLayoutManager extends LinearLayoutManager {
  private float mRate = 1f;

  public KwaiLinearLayoutManager(Context context) { super(context); }

  public KwaiLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    super(context, orientation, reverseLayout);
  }

  public void setScrollVectorSpeedRate(float rate) { mRate = rate; }

  public void setScrollHorizontalSpeedRate(float rate) { mRate = rate; }

  @Override
  public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
    startSmoothScroll(scroller(recyclerView.getContext(), position, mRate));
  }

  static LinearSmoothScroller scroller(Context context, int position, float rate) {
    LinearSmoothScroller s = new LinearSmoothScroller(context) {
      @Override
      protected float calculateSpeedPerPixel(DisplayMetrics dm) {
        return super.calculateSpeedPerPixel(dm) / rate;
      }
    };
    s.setTargetPosition(position);
    return s;
  }
}
