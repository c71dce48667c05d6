/* A stand-in of the Kwai widget library's RtlUtil, written from its callers: tells whether a view
 * or the default locale lays out right to left. */
package com.kwai.android.widget.utils;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public final class RtlUtil {
  private RtlUtil() {}

  public static boolean isRtl(View view) {
    return view != null ? view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL : isRtlByLocale();
  }

  public static boolean isRtlByLocale() {
    return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
  }
}
