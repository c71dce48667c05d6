/* A stand-in of the Kwai widget library's AutoResizeEditText, written from its callers: the
 * support library's AppCompatEditText. */
package com.kwai.android.widget.support.edittext;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class AutoResizeEditText extends AppCompatEditText {
  public AutoResizeEditText(Context context) { super(context); }
  public AutoResizeEditText(Context context, AttributeSet attrs) { super(context, attrs); }
}
