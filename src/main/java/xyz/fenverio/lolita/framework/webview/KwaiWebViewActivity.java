/*
 * A web page in a KwaiWebView. The query map is appended to the url; the title is the given one,
 * or the page's own when none is given (or when the params do not fix it). A link the page opens
 * that KwaiWebRouter knows (lol://feed/detail, …) starts its native page, with the link's query
 * parameters as string extras.
 */
package xyz.fenverio.lolita.framework.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.xuhao.android.lib.activity.BaseActivity;

import com.kwai.android.widget.support.webview.router.KwaiWebRouter;
import com.kwai.android.widget.support.webview.view.KwaiWebView;

import java.io.Serializable;
import java.util.Map;

public class KwaiWebViewActivity extends BaseActivity {

  public static class WebViewParams implements Serializable {
    public final String title;
    /** Keep the given title instead of the page's own. */
    public final boolean fixedTitle;

    public WebViewParams(String title) {
      this(title, false);
    }

    public WebViewParams(String title, boolean fixedTitle) {
      this.title = title;
      this.fixedTitle = fixedTitle;
    }
  }

  private KwaiWebView mWebView;
  private String mUrl;
  private WebViewParams mParams;

  public static void start(Context context, String url, String title) {
    start(context, url, new WebViewParams(title), null);
  }

  public static void start(Context context, String url, String title, Map<String, ?> query) {
    start(context, url, new WebViewParams(title), query);
  }

  public static void start(Context context, String url, WebViewParams params, Map<String, ?> query) {
    Uri.Builder builder = Uri.parse(url).buildUpon();
    if (query != null) {
      for (Map.Entry<String, ?> entry : query.entrySet()) {
        builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
      }
    }
    Intent intent = new Intent(context, KwaiWebViewActivity.class);
    intent.putExtra("url", builder.build().toString());
    intent.putExtra("web_params", params);
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  @Override
  public void parseBundle(Bundle bundle) {
    if (bundle != null) {
      mUrl = bundle.getString("url");
      mParams = (WebViewParams) bundle.getSerializable("web_params");
    }
  }

  @Override
  public void inflateContentView() {
    mWebView = new KwaiWebView(this);
    setContentView(mWebView);
  }

  @Override
  public void initObjects() {
    if (mParams != null && !TextUtils.isEmpty(mParams.title)) {
      setTitle(mParams.title);
    }
    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return openNative(Uri.parse(url));
      }
    });
    mWebView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onReceivedTitle(WebView view, String title) {
        if (mParams == null || TextUtils.isEmpty(mParams.title) || !mParams.fixedTitle) {
          setTitle(title);
        }
      }
    });
    if (mUrl != null) {
      mWebView.loadUrl(mUrl);
    }
  }

  /** Starts the native page registered for the link; true when the web view must not load it. */
  private boolean openNative(Uri uri) {
    Class<?> page = KwaiWebRouter.find(uri.getScheme() + "://" + uri.getHost() + uri.getPath());
    if (page == null) {
      return !"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme());
    }
    Intent intent = new Intent(this, page);
    for (String name : uri.getQueryParameterNames()) {
      intent.putExtra(name, uri.getQueryParameter(name));
    }
    startActivity(intent);
    return true;
  }

  @Override
  public void onBackPressed() {
    if (mWebView.canGoBack()) {
      mWebView.goBack();
    } else {
      super.onBackPressed();
    }
  }
}
