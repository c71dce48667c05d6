/* A stand-in of the Kwai widget library's KwaiWebView, written from its callers: a WebView. */
package com.kwai.android.widget.support.webview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class KwaiWebView extends WebView {
  public KwaiWebView(Context context) { super(context); }
  public KwaiWebView(Context context, AttributeSet attrs) { super(context, attrs); }
}
