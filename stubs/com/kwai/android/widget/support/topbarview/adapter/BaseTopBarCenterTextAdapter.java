/* A stand-in of the Kwai widget library's BaseTopBarCenterTextAdapter, written from its callers:
 * a top bar adapter that keeps a title for its center view. */
package com.kwai.android.widget.support.topbarview.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

  /** The title: a TextView centred in the bar showing centerTextStr. */
  @Override
  public View getCenterView(View convertView, ViewGroup parent) {
    TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
    if (convertView != textView) {
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
      lp.addRule(RelativeLayout.CENTER_IN_PARENT);
      textView.setLayoutParams(lp);
      textView.setGravity(Gravity.CENTER);
    }
    textView.setText(centerTextStr);
    return textView;
  }
}
