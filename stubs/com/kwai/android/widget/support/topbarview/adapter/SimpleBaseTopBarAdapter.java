/* A stand-in of the Kwai widget library's SimpleBaseTopBarAdapter, written from its callers: a
 * BaseTopBarAdapter whose items are empty until a subclass builds them. */
package com.kwai.android.widget.support.topbarview.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public abstract class SimpleBaseTopBarAdapter extends BaseTopBarAdapter {
  public SimpleBaseTopBarAdapter(Activity activity) {
    super(activity);
  }

  @Override
  public View getStartView(View convertView, ViewGroup parent) { return convertView; }

  @Override
  public View getCenterView(View convertView, ViewGroup parent) { return convertView; }

  @Override
  public View getEndView(View convertView, ViewGroup parent) { return convertView; }
}
