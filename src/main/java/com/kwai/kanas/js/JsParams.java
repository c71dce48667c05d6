/*
 * Base payload whose only field names a callback, inherited by subclasses.
 */
package com.kwai.kanas.js;

import android.support.annotation.Keep;

@Keep
public class JsParams {
  public String callback;
}
