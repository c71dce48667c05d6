/*
 * The feed tab strip's underline: the indicator drawable, 16dp wide and 3dp high, centred under
 * the selected tab at the bottom of the strip, sliding toward the next tab while the pager moves.
 */
package xyz.fenverio.lolita.business.main.home.launcher.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.kwai.android.widget.support.tablayout.indicator.ITabIndicator;
import com.kwai.android.widget.support.tablayout.tab.ITab;

public class TabIndicator implements ITabIndicator {
  private final Context mContext;
  private final int mWidth;
  private final int mHeight;
  private Drawable mDrawable;

  public TabIndicator(Context context) {
    mContext = context;
    float density = context.getResources().getDisplayMetrics().density;
    mWidth = (int) (16 * density);
    mHeight = (int) (3 * density);
  }

  /** The indicator is drawn with this drawable resource. */
  public void setIndicatorColor(int drawableRes) {
    mDrawable = ContextCompat.getDrawable(mContext, drawableRes);
  }

  @Override
  public void onDraw(Canvas canvas, int containerLeft, int position, ITab current, ITab next,
      float offset) {
    if (mDrawable == null) {
      return;
    }
    View tab = current.getTabView();
    float center = tab.getLeft() + tab.getWidth() / 2f;
    if (next != null && offset > 0) {
      View nextTab = next.getTabView();
      center += (nextTab.getLeft() + nextTab.getWidth() / 2f - center) * offset;
    }
    int left = containerLeft + (int) (center - mWidth / 2f);
    int bottom = tab.getBottom();
    mDrawable.setBounds(left, bottom - mHeight, left + mWidth, bottom);
    mDrawable.draw(canvas);
  }
}
