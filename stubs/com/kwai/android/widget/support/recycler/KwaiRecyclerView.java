/* A stand-in of the Kwai widget library's KwaiRecyclerView, written from its callers: a
 * RecyclerView whose fling speed is scaled by a rate, with the scrolling shadow whose vertical
 * offset getShadowToy() sets. */
package com.kwai.android.widget.support.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class KwaiRecyclerView extends RecyclerView {
  private float mFlingRate = 1f;
  private boolean mShadowWhenScrolling;

  public KwaiRecyclerView(Context context) { super(context); }

  public KwaiRecyclerView(Context context, AttributeSet attrs) { super(context, attrs); }

  public KwaiRecyclerView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

  public void setFlingVectorSpeedRate(float rate) { mFlingRate = rate; }

  public void setShadowShouldBeShownWhenScrolling(boolean shown) { mShadowWhenScrolling = shown; }

  public boolean isShadowShouldBeShownWhenScrolling() { return mShadowWhenScrolling; }

  /** The shadow drawn while scrolling; translateY moves it down from the top edge. */
  public static final class ShadowToy {
    public int translateY;

    public void setTranslateY(int translateY) { this.translateY = translateY; }
  }

  private final ShadowToy mShadowToy = new ShadowToy();

  public ShadowToy getShadowToy() { return mShadowToy; }

  @Override
  public boolean fling(int velocityX, int velocityY) {
    return super.fling((int) (velocityX * mFlingRate), (int) (velocityY * mFlingRate));
  }
}
