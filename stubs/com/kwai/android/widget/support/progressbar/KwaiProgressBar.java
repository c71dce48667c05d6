/* A stand-in of the Kwai widget library's KwaiProgressBar, written from its callers: an
 * indeterminate ProgressBar whose colour setColor takes from a colour resource. */
package com.kwai.android.widget.support.progressbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class KwaiProgressBar extends ProgressBar {
  public KwaiProgressBar(Context context) { this(context, null); }

  public KwaiProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    setIndeterminate(true);
  }

  public void setColor(int colorRes) {
    setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(colorRes, null)));
  }
}
