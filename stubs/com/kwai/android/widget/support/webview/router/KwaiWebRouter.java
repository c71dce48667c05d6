/* A stand-in of the Kwai widget library's KwaiWebRouter, written from its callers: a table of
 * native pages by link, and the result a native page hands back to the web page that opened it. */
package com.kwai.android.widget.support.webview.router;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class KwaiWebRouter {
  private static final Map<String, Class<?>> ROUTES = new ConcurrentHashMap<>();
  private static volatile int resultForNative;

  private KwaiWebRouter() {}

  public static void regist(String url, Class<?> page) { ROUTES.put(url, page); }

  public static Class<?> find(String url) { return ROUTES.get(url); }

  public static void setResultForNative(int result) { resultForNative = result; }

  public static int getResultForNative() { return resultForNative; }
}
