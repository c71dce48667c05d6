/*
 * Top bar adapter for the detail page that builds a back button at the start and a more button at
 * the end, each a 24 dp icon centred in a full-height frame. It blends their tint from white to
 * black as a fraction rises. setFraction stores the fraction, drops the cached ColorStateList and
 * refreshes items 0 and 2. The next getStartView or getEndView call then rebuilds the tint once
 * through applyTint, and both icons share that tint.
 */
package xyz.fenverio.lolita.business.detail.topbar;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.xuhao.android.lib.ContextProvider;

import com.kwai.android.widget.support.topbarview.adapter.BaseTopBarAdapter;
import com.kwai.android.widget.utils.RtlUtil;

import xyz.fenverio.lolita.business.R;

/**
 * 详情页 TopBarView 适配器。
 */
public final class DetailTopBarAdapter extends BaseTopBarAdapter {
  /**
   * The last value from setFraction; only the range above 0.7 up to 1 changes the tint.
   */
  private float fraction;
  private int whitePressColor;
  private int darkPressColor;
  /**
   * The tint shared by both icons; null means it must be rebuilt from fraction.
   */
  private ColorStateList tintList;

  public DetailTopBarAdapter(Activity activity) {
    super(activity);
  }

  @Override
  public View getCenterView(View convertedView, ViewGroup parent) {
    // The center slot is an empty placeholder view.
    if (convertedView != null) {
      return convertedView;
    } else {
      return new View(parent.getContext());
    }
  }

  @Override
  public View getStartView(View convertedView, ViewGroup parent) {
    final Context context = parent.getContext();
    final ImageView iv;
    if (convertedView == null) {
      convertedView = new FrameLayout(context);
      convertedView.setLayoutParams(new RelativeLayout.LayoutParams(((int) context.getResources().getDimension(R.dimen.top_bar_btn_width)), ViewGroup.LayoutParams.MATCH_PARENT));

      iv = new ImageView(context);
      final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dipToPx(24), dipToPx(24));
      lp.gravity = Gravity.CENTER;
      iv.setLayoutParams(lp);

      ((FrameLayout) convertedView).addView(iv);
    } else {
      iv = (ImageView) ((ViewGroup) convertedView).getChildAt(0);
    }

    // The icon and layout direction are set only while the ImageView has no drawable, so recycled
    // views keep them. The direction follows the locale's RTL setting.
    if (iv.getDrawable() == null) {
      convertedView.setLayoutDirection(RtlUtil.isRtlByLocale() ? ViewGroup.LAYOUT_DIRECTION_RTL : ViewGroup.LAYOUT_DIRECTION_LTR);
      iv.setImageResource(R.drawable.auto_mirrored_nav_back_white);
    }

    applyTint(iv);

    return convertedView;
  }

  @Override
  public View getEndView(View convertedView, ViewGroup parent) {
    final Context context = parent.getContext();
    final ImageView iv;
    if (convertedView == null) {
      convertedView = new FrameLayout(context);
      convertedView.setLayoutParams(new RelativeLayout.LayoutParams(dipToPx(64), ViewGroup.LayoutParams.MATCH_PARENT));

      iv = new ImageView(context);
      final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dipToPx(24), dipToPx(24));
      lp.gravity = Gravity.CENTER;
      iv.setLayoutParams(lp);

      ((FrameLayout) convertedView).addView(iv);
    } else {
      iv = (ImageView) ((ViewGroup) convertedView).getChildAt(0);
    }

    if (iv.getDrawable() == null) {
      iv.setImageResource(R.drawable.ic_article_more);
    }

    applyTint(iv);

    return convertedView;
  }

  private int dipToPx(int dip) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, mActivity.getResources().getDisplayMetrics());
  }

  public void setFraction(float fraction) {
    this.fraction = fraction;
    this.tintList = null;
    notifyItemChanged(0);
    notifyItemChanged(2);
  }

  private void applyTint(ImageView iv) {
    if (tintList == null) {
      loadColors();
      updateTint(fraction);
    }
    iv.setImageTintList(tintList);
  }

  private void loadColors() {
    // Zero marks a color not yet loaded, so each is read from resources only while it is still
    // zero.
    if (whitePressColor == 0) {
      whitePressColor = ContextProvider.getContext().getResources().getColor(R.color.white_button_press_color);
    }

    if (darkPressColor == 0) {
      darkPressColor = ContextProvider.getContext().getResources().getColor(R.color.dark_button_press_color);
    }
  }

  private void updateTint(float fraction) {
    float fractionNew;
    // Maps the fraction onto 0..1, where values up to 0.7 stay 0, values above 1 become 1, and
    // values in between scale linearly. For example, 0.85 gives (0.85 - 0.7) / 0.3 = 0.5, a midway
    // blend of white and black and of the two press colors.
    if (fraction <= 0.7f) {
      fractionNew = 0;
    } else if (fraction <= 1) {
      fractionNew = (fraction - 0.7f) / 0.3f;
    } else {
      fractionNew = 1f;
    }

    int myColor = (int) new ArgbEvaluator().evaluate(fractionNew, 0xFFFFFFFF, 0xFF000000);
    int myPressColor = (int) new ArgbEvaluator().evaluate(fractionNew, whitePressColor, darkPressColor);


    // ColorStateList picks the first entry that matches, so the pressed state must come before the
    // empty catch-all set.
    int[][] states = new int[][]{
        new int[]{android.R.attr.state_pressed},
        new int[]{},};
    int[] colors = new int[]{
        myPressColor,
        myColor,
    };

    tintList = new ColorStateList(states, colors);
  }
}
