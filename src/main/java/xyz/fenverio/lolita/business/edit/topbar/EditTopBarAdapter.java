/*
 * Supplies the edit screen's top bar with a close icon at the start, a white centered title, and a
 * tick icon at the end. The start and end views share one layout: a frame as wide as the
 * top_bar_btn_width dimension with a 24dp icon centered inside, created on the first call and
 * reused after that. The icon and its ripple background are set on every call, so a reused frame
 * always shows the right drawable. The title view comes from the base adapter and is only restyled
 * here.
 */
package xyz.fenverio.lolita.business.edit.topbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.android.widget.support.topbarview.adapter.BaseTopBarCenterTextAdapter;

import xyz.fenverio.lolita.business.R;

public final class EditTopBarAdapter extends BaseTopBarCenterTextAdapter {
  public EditTopBarAdapter(Activity activity) {
    super(activity);
  }

  @Override
  public View getStartView(View convertView, ViewGroup parent) {
    Context context = parent.getContext();
    ImageView iconImageView;
    if (convertView == null) {
      FrameLayout frameLayout = new FrameLayout(context);
      frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(
          (int) context.getResources().getDimension(R.dimen.top_bar_btn_width), ViewGroup.LayoutParams.MATCH_PARENT));
      iconImageView = new ImageView(context);
      FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(dip2px(24), dip2px(24));
      iconParams.gravity = Gravity.CENTER;
      iconImageView.setLayoutParams(iconParams);
      frameLayout.addView(iconImageView);
      convertView = frameLayout;
    } else {
      ViewGroup targetView = ((ViewGroup) convertView);
      // A reused frame holds the icon as its first child, as added in the branch above.
      iconImageView = (ImageView) targetView.getChildAt(0);
    }
    iconImageView.setImageResource(R.drawable.ic_nav_close_white);
    iconImageView.setBackgroundResource(R.drawable.ripple_background_bg);
    return convertView;
  }

  @Override
  public View getCenterView(View convertView, ViewGroup parent) {
    boolean textIsEmpty = TextUtils.isEmpty(centerTextStr);
    // This relies on the base adapter returning a TextView for the center slot; the cast throws
    // otherwise.
    TextView textView = (TextView) super.getCenterView(convertView, parent);
    // Setting an empty string, instead of skipping the call, clears a title left over from a
    // reused view.
    if (textIsEmpty) {
      textView.setText("");
    } else {
      textView.setText(centerTextStr);
    }
    textView.setTextColor(Color.WHITE);
    return textView;
  }

  @Override
  public View getEndView(View convertView, ViewGroup parent) {
    Context context = parent.getContext();
    ImageView iconImageView;
    if (convertView == null) {
      FrameLayout frameLayout = new FrameLayout(context);
      frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(
          (int) context.getResources().getDimension(R.dimen.top_bar_btn_width), ViewGroup.LayoutParams.MATCH_PARENT));
      iconImageView = new ImageView(context);
      FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(dip2px(24), dip2px(24));
      iconParams.gravity = Gravity.CENTER;
      iconImageView.setLayoutParams(iconParams);
      frameLayout.addView(iconImageView);
      convertView = frameLayout;
    } else {
      ViewGroup targetView = ((ViewGroup) convertView);
      iconImageView = (ImageView) targetView.getChildAt(0);
    }
    iconImageView.setImageResource(R.drawable.ic_nav_tick_white);
    iconImageView.setBackgroundResource(R.drawable.ripple_background_bg);
    return convertView;
  }
}
