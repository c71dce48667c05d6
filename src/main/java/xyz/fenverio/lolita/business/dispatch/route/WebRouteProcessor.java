/*
 * Route step for any address whose scheme is not lol or catus: opens the whole address in
 * KwaiWebViewActivity, titled by its web_title query parameter, which is null when absent.
 */
package xyz.fenverio.lolita.business.dispatch.route;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import cn.xuhao.android.lib.utils.L;

import xyz.fenverio.lolita.business.dispatch.route2.UiRouteProcessor;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

public final class WebRouteProcessor extends UiRouteProcessor {

  private static final String TAG = "WebUiRouteProcessor";

  private String url;

  public WebRouteProcessor(String url, Bundle bundle) {
    super(null, bundle);
    this.url = url;
  }

  @Override
  public final void handleUi(Context context) {
    L.d(TAG, "onProcess() called with: context = [" + context + "]");
    String title = Uri.parse(url).getQueryParameter("web_title");
    KwaiWebViewActivity.start(context, url, title);
  }
}
