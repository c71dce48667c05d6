/* A stand-in of the Kwai widget library's BaseTopBarAdapter, written from its callers: builds the
 * start, center and end views of a TopBarView and tells the bar when one of them changes. */
package com.kwai.android.widget.support.topbarview.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.kwai.android.widget.support.topbarview.TopBarView;

public abstract class BaseTopBarAdapter {
  protected Activity mActivity;
  private TopBarView mTopBarView;

  public BaseTopBarAdapter(Activity activity) {
    mActivity = activity;
  }

  public abstract View getStartView(View convertView, ViewGroup parent);

  public abstract View getCenterView(View convertView, ViewGroup parent);

  public abstract View getEndView(View convertView, ViewGroup parent);

  public void attach(TopBarView topBarView) {
    mTopBarView = topBarView;
  }

  /** Item 0 is the start view, 1 the center view, 2 the end view. */
  public void notifyItemChanged(int position) {
    if (mTopBarView != null) {
      mTopBarView.refreshItem(position);
    }
  }

  public void notifyDataSetChanged() {
    for (int i = 0; i < 3; i++) {
      notifyItemChanged(i);
    }
  }

  public int dip2px(float dp) {
    return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        mActivity.getResources().getDisplayMetrics()) + 0.5f);
  }
}
