/*
 * Action, element parameters and content as raw Gson JSON trees.
 */
package com.kwai.kanas.js;

import android.support.annotation.Keep;

import com.google.gson.JsonElement;

@Keep
public final class JsElement extends JsParams {
  public String action;
  public JsonElement elementParams;
  public JsonElement content;
}
