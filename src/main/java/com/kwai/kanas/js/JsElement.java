package com.kwai.kanas.js;

import android.support.annotation.Keep;

import com.google.gson.k;

@Keep
public final class JsElement extends JsParams {
  public String action;
  public k elementParams;
  public k content;
}
