/* A stand-in of the Kwai widget library's ITab, written from its callers: a tab view of a
 * KwaiTabLayout. */
package com.kwai.android.widget.support.tablayout.tab;

import android.view.View;

public interface ITab {
  View getTabView();

  void setTitle(String title);

  void setTabSelected(boolean selected);

  float measureText(String text);

  int getPaddingStart();

  int getPaddingEnd();
}
