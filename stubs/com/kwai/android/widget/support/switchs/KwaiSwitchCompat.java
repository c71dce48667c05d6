/* A stand-in of the Kwai widget library's KwaiSwitchCompat, written from its callers: the support
 * library's SwitchCompat. */
package com.kwai.android.widget.support.switchs;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

public class KwaiSwitchCompat extends SwitchCompat {
  public KwaiSwitchCompat(Context context) { super(context); }
  public KwaiSwitchCompat(Context context, AttributeSet attrs) { super(context, attrs); }
}
