/* A stand-in of the Kwai widget library's BaseTopBarCenterTextAdapter, written from its callers:
 * a top bar adapter that keeps a title for its center view. */
package com.kwai.android.widget.support.topbarview.adapter;

import android.app.Activity;

public abstract class BaseTopBarCenterTextAdapter extends SimpleBaseTopBarAdapter {
  protected String centerTextStr;

  public BaseTopBarCenterTextAdapter(Activity activity) {
    super(activity);
  }

  public String getCenterTextStr() {
    return centerTextStr;
  }

  public void setCenterTextStr(String centerTextStr) {
    this.centerTextStr = centerTextStr;
    notifyItemChanged(1);
  }
}
