/*
 * Element-style action, parameters and content, together with status, session id and integer task
 * and operation codes.
 */
package com.kwai.kanas.js;

import android.support.annotation.Keep;

import com.google.gson.JsonElement;

@Keep
public final class JsTask extends JsParams {
  public String action;
  public JsonElement elementParams;
  public JsonElement content;
  public int status;

  public String sessionId;
  public int taskType;
  public int operationDirection;
  public int operationType;
}
