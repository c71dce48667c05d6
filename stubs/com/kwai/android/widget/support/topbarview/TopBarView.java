/* A stand-in of the Kwai widget library's TopBarView, written from its callers: a RelativeLayout
 * holding three items (0 start, 1 center, 2 end) that its adapter builds and rebuilds. An item
 * whose layout params carry no rule is placed by its slot: the start item at the start, the center
 * item in the centre, the end item at the end (start and end follow the layout direction). */
package com.kwai.android.widget.support.topbarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.kwai.android.widget.support.topbarview.adapter.BaseTopBarAdapter;

public class TopBarView extends RelativeLayout {
  private BaseTopBarAdapter mAdapter;
  private final View[] mItems = new View[3];
  private final OnClickListener[] mListeners = new OnClickListener[3];

  public TopBarView(Context context) { super(context); }

  public TopBarView(Context context, AttributeSet attrs) { super(context, attrs); }

  public void setAdapter(BaseTopBarAdapter adapter) {
    if (mAdapter != null) {
      mAdapter.attach(null);
    }
    for (int i = 0; i < 3; i++) {
      if (mItems[i] != null) {
        removeView(mItems[i]);
        mItems[i] = null;
      }
    }
    mAdapter = adapter;
    if (adapter != null) {
      adapter.attach(this);
      for (int i = 0; i < 3; i++) {
        refreshItem(i);
      }
    }
  }

  public BaseTopBarAdapter getAdapter() { return mAdapter; }

  /** Asks the adapter for item i again, giving it the current view to reuse. */
  public void refreshItem(int i) {
    if (mAdapter == null || i < 0 || i > 2) {
      return;
    }
    View old = mItems[i];
    View view = i == 0 ? mAdapter.getStartView(old, this)
        : i == 1 ? mAdapter.getCenterView(old, this) : mAdapter.getEndView(old, this);
    if (view != old) {
      if (old != null) {
        removeView(old);
      }
      if (view != null && view.getParent() == null) {
        addView(view);
        place(i, (LayoutParams) view.getLayoutParams());
      }
      mItems[i] = view;
    }
    if (view != null && mListeners[i] != null) {
      view.setOnClickListener(mListeners[i]);
    }
  }

  private static void place(int i, LayoutParams lp) {
    for (int rule : lp.getRules()) {
      if (rule != 0) {
        return;
      }
    }
    lp.addRule(i == 0 ? ALIGN_PARENT_START : i == 1 ? CENTER_HORIZONTAL : ALIGN_PARENT_END);
    lp.addRule(CENTER_VERTICAL);
  }

  private void setItemListener(int i, OnClickListener l) {
    mListeners[i] = l;
    if (mItems[i] != null) {
      mItems[i].setOnClickListener(l);
    }
  }

  public void setOnStartClickListener(OnClickListener l) { setItemListener(0, l); }

  public void setOnCenterClickListener(OnClickListener l) { setItemListener(1, l); }

  public void setOnEndClickListener(OnClickListener l) { setItemListener(2, l); }

  public View getStartView() { return mItems[0]; }

  public View getCenterView() { return mItems[1]; }

  public View getEndView() { return mItems[2]; }
}
