/* A stand-in of the Kwai widget library's KwaiViewPager, written from its callers: the support
 * library's ViewPager. */
package com.kwai.android.widget.support.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class KwaiViewPager extends ViewPager {
  public KwaiViewPager(Context context) { super(context); }
  public KwaiViewPager(Context context, AttributeSet attrs) { super(context, attrs); }
}
