/*
 * Page name, integer status, and page parameters and content as raw JSON.
 */
package com.kwai.kanas.js;

import android.support.annotation.Keep;

import com.google.gson.JsonElement;

@Keep
public final class JsPage extends JsParams {
  public String page;
  public int status;
  public JsonElement pageParams;
  public JsonElement content;
}
