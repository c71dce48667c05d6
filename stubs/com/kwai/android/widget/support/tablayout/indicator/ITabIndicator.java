/* A stand-in of the Kwai widget library's tab indicator contract, written from KwaiTabLayout's
 * callers (addIndicator): draws over the tab row as the selection moves. */
package com.kwai.android.widget.support.tablayout.indicator;

import android.graphics.Canvas;

import com.kwai.android.widget.support.tablayout.tab.ITab;

public interface ITabIndicator {
  /**
   * Called on each draw: current is the selected (or scrolled-from) tab, next the tab the pager
   * is moving to (may be null), offset how far it has moved (0..1). Tab views are laid out in the
   * tab container, whose left edge is at containerLeft in the canvas.
   */
  void onDraw(Canvas canvas, int containerLeft, int position, ITab current, ITab next, float offset);
}
