/*
 * Outcome holder whose result code defaults to 1, plus an error message.
 */
package com.kwai.kanas.js;

import android.support.annotation.Keep;

@Keep
public class JsResult {
  public int result = 1;
  public String error_msg;
}
