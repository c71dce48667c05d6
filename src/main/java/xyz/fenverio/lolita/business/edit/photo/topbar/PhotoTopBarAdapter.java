/*
 * Builds the views for the photo editor top bar: a red "next" button at the end, a direction-aware
 * back arrow at the start, and a single-line title between them. The end view gets the id
 * top_bar_end_btn_view_id, which the center view's RelativeLayout rules use to fit the title
 * between the start and end buttons. Each view is created once, when convertView is null, and
 * reused afterwards. Of the two view builders, only the center one sets its text again on reuse.
 */
package xyz.fenverio.lolita.business.edit.photo.topbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.android.widget.utils.RtlUtil;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.framework.data.Font;
import xyz.fenverio.lolita.framework.widge.topbar.adapter.TopBarTextAdapter;

public final class PhotoTopBarAdapter extends TopBarTextAdapter {
  public PhotoTopBarAdapter(Activity activity) {
    super(activity);
  }

  /**
   * A reused view is returned as it is, because the button's text and style never change.
   */
  @Override
  public View getEndView(View convertView, ViewGroup parent) {
    Context context = parent.getContext();
    if (convertView == null) {
      FrameLayout frameLayout = new FrameLayout(context);
      frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.MATCH_PARENT));
      // The padding is relative, so in right-to-left layouts the 5dp and 16dp sides follow the
      // bar's direction.
      frameLayout.setPaddingRelative(dip2px(5), 0, dip2px(16), 0);
      TextView textView = new TextView(context);
      textView.setTextColor(Color.WHITE);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
      textView.setMaxLines(1);
      textView.setGravity(Gravity.CENTER);
      textView.setTypeface(Font.TYPEFACE_MEDIUM.getTypeface());
      textView.setText(R.string.edit_next_btn_text);
      textView.setBackgroundResource(R.drawable.selector_red_btn_bg);
      FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(dip2px(52),
          dip2px(26));
      textParams.gravity = Gravity.CENTER;
      frameLayout.addView(textView, textParams);

      // Must match the id that the center view's START_OF rule points at, or the title would no
      // longer end before this button.
      frameLayout.setId(R.id.top_bar_end_btn_view_id);
      convertView = frameLayout;
    }
    return convertView;
  }

  @Override
  public void bindStartIcon(ViewGroup parent, ImageView iconImageView) {
    // In a right-to-left layout the back direction points the other way, so the forward arrow is
    // shown instead of the back arrow.
    if (RtlUtil.isRtl(parent)) {
      iconImageView.setImageResource(R.drawable.ic_nav_forward_white);
    } else {
      iconImageView.setImageResource(R.drawable.ic_nav_back_white);
    }
  }

  @Override
  public View getCenterView(View convertView, ViewGroup parent) {
    Context context = parent.getContext();
    TextView textView;
    if (convertView == null) {
      FrameLayout frameLayout = new FrameLayout(context);
      RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams
          (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      // These rules make the frame span the space between the start and end buttons, whatever
      // their widths.
      frameLayoutParams.addRule(RelativeLayout.END_OF, R.id.top_bar_start_btn_view_id);
      frameLayoutParams.addRule(RelativeLayout.START_OF, R.id.top_bar_end_btn_view_id);
      frameLayout.setLayoutParams(frameLayoutParams);
      textView = new TextView(context);
      textView.setTextColor(Color.WHITE);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
      textView.setMaxLines(1);
      textView.setGravity(Gravity.CENTER);
      textView.setTypeface(Font.TYPEFACE_MEDIUM.getTypeface());

      FrameLayout.LayoutParams textViewParams = new FrameLayout.LayoutParams
          (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
      textViewParams.setMarginStart(dip2px(10));
      frameLayout.addView(textView, textViewParams);
      convertView = frameLayout;
    } else {
      ViewGroup targetView = ((ViewGroup) convertView);
      // On reuse the TextView is the frame's first and only child, as added above.
      textView = (TextView) targetView.getChildAt(0);
    }
    // An empty or null title hides the TextView as INVISIBLE, which, unlike GONE, still takes part
    // in layout.
    if (!TextUtils.isEmpty(centerTextStr)) {
      textView.setVisibility(View.VISIBLE);
      textView.setText(centerTextStr);
    } else {
      textView.setVisibility(View.INVISIBLE);
    }
    return convertView;
  }
}
