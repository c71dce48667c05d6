/* A stand-in of the Kwai widget library's TextTab, written from its callers: a TextView tab. */
package com.kwai.android.widget.support.tablayout.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class TextTab extends TextView implements ITab {
  public TextTab(Context context) { super(context); }

  public TextTab(Context context, AttributeSet attrs) { super(context, attrs); }

  @Override
  public View getTabView() { return this; }

  @Override
  public void setTitle(String title) { setText(title); }

  @Override
  public void setTabSelected(boolean selected) { setSelected(selected); }

  @Override
  public float measureText(String text) { return getPaint().measureText(text == null ? "" : text); }
}
