/*
 * The message screen's top bar: a back button, the title, and the notifications button with its
 * count badge (hidden at "0"). The setters refresh their slot.
 */
package xyz.fenverio.lolita.business.main.im.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwai.android.widget.support.topbarview.adapter.SimpleBaseTopBarAdapter;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.im.presenter.ImTopBarPresenter;

/**
 * The setters refresh the center slot as item 1 and the end slot as item 2, and the getters
 * rebuild each slot from the stored text.
 */
public final class ImTopBarAdapter extends SimpleBaseTopBarAdapter {
  private final ImTopBarPresenter mPresenter;
  /**
   * Placeholder title, shown until setCenterTextStr stores another.
   */
  private String mCenterText = "------";
  /**
   * Starts at "0", so the badge stays hidden until a count arrives.
   */
  private String mNotifyCountText = "0";

  public ImTopBarAdapter(Activity activity, ImTopBarPresenter presenter) {
    super(activity);
    mPresenter = presenter;
  }

  @Override
  public View getStartView(View view, ViewGroup parent) {
    // Reuses the view it is given; the start slot has no data to bind.
    return view != null ? view
        : LayoutInflater.from(parent.getContext()).inflate(R.layout.im_top_bar_start_layout, parent, false);
  }

  @Override
  public View getCenterView(View view, ViewGroup parent) {
    if (view == null) {
      view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_top_bar_center_layout, parent, false);
    }
    ((TextView) view).setText(mCenterText);
    return view;
  }

  @Override
  public View getEndView(View view, ViewGroup parent) {
    if (view == null) {
      view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_top_bar_end_layout, parent, false);
    }
    TextView badge = view.findViewById(R.id.im_top_bar_notify_count);
    badge.setText(mNotifyCountText);
    // TextUtils.isEmpty also treats null as empty, so null, "" and "0" hide the badge, while any
    // other text, such as "12", is shown as given.
    badge.setVisibility(TextUtils.isEmpty(mNotifyCountText) || "0".equals(mNotifyCountText)
        ? View.GONE : View.VISIBLE);
    return view;
  }

  public void setCenterTextStr(String text) {
    mCenterText = text;
    // Only the stored text changes here; the new title appears when the bar rebuilds item 1
    // through getCenterView.
    notifyItemChanged(1);
  }

  public void setNotifyCountText(String text) {
    mNotifyCountText = text;
    notifyItemChanged(2);
  }
}
