/*
 * A FrameLayout that sizes itself as a square whose side is the width its parent offers.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareItemWrapper extends FrameLayout {
  public SquareItemWrapper(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);
    // Children get the width spec for both axes, and the final call replaces whatever size the
    // super call measured.
    measureChildren(widthMeasureSpec, widthMeasureSpec);
    setMeasuredDimension(width, width);
  }
}
