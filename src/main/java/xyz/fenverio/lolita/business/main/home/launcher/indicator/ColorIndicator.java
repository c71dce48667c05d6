/*
 * Colours the tab titles: the selected tab black, the others 38% black, blending the two tabs the
 * pager moves between by its offset.
 */
package xyz.fenverio.lolita.business.main.home.launcher.indicator;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwai.android.widget.support.tablayout.indicator.ITabIndicator;
import com.kwai.android.widget.support.tablayout.tab.ITab;

public class ColorIndicator implements ITabIndicator {
  /**
   * 0x61 is 97 of 255, about 38% opacity, and it is both the resting alpha and the lower end of
   * the blend.
   */
  private static final int NORMAL_ALPHA = 0x61;

  @Override
  public void onDraw(Canvas canvas, int containerLeft, int position, ITab current, ITab next,
      float offset) {
    // All tab views in the current tab's parent are reset to the resting alpha first, so a tab the
    // pager has passed does not keep its highlight.
    ViewGroup row = (ViewGroup) current.getTabView().getParent();
    for (int i = 0; row != null && i < row.getChildCount(); i++) {
      if (row.getChildAt(i) instanceof ITab) {
        setAlpha((ITab) row.getChildAt(i), NORMAL_ALPHA);
      }
    }
    // The alphas of current and next add up to 0xFF + NORMAL_ALPHA. At offset 0 current is 255 and
    // next is 97. At 0.5 both are 97 + (int)(158 * 0.5) = 176.
    setAlpha(current, NORMAL_ALPHA + (int) ((0xFF - NORMAL_ALPHA) * (1 - offset)));
    if (next != null) {
      setAlpha(next, NORMAL_ALPHA + (int) ((0xFF - NORMAL_ALPHA) * offset));
    }
  }

  private static void setAlpha(ITab tab, int alpha) {
    if (tab.getTabView() instanceof TextView) {
      TextView view = (TextView) tab.getTabView();
      int color = Color.argb(alpha, 0, 0, 0);
      // onDraw runs on every frame of a page move, so the colour is set only when it changes,
      // which avoids needless relayout and redraw.
      if (view.getCurrentTextColor() != color) {
        view.setTextColor(color);
      }
    }
  }
}
