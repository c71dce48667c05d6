/*
 * Supplies the views for a top bar: a tinted back arrow at the start and a single-line title in
 * the center. Each getter builds its view when given null, or reuses the passed view and looks up
 * its first child, then rebinds the content. The center view is placed after the start button
 * through that button's id. Changing the title asks the bar to rebuild only the center item.
 */
package xyz.fenverio.lolita.framework.widge.topbar.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.android.widget.support.topbarview.adapter.BaseTopBarCenterTextAdapter;
import com.kwai.android.widget.utils.RtlUtil;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.framework.ui.view.ViewHelper;
import xyz.fenverio.lolita.framework.data.Font;

public class TopBarTextAdapter extends BaseTopBarCenterTextAdapter {
  public TopBarTextAdapter(Activity activity) {
    super(activity);
  }

  @Override
  public View getStartView(View view, final ViewGroup parent) {
    final Context context = parent.getContext();
    ImageView iconBtn;
    // Builds a view only when none is offered for reuse; the reuse branch expects the same
    // FrameLayout with the icon as child 0.
    if (view == null) {
      FrameLayout frameLayout = new FrameLayout(context);
      view = frameLayout;
      ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams((int)context.getResources()
        .getDimension(R.dimen.top_bar_btn_width), ViewGroup.LayoutParams.MATCH_PARENT);
      view.setLayoutParams(lp);

      iconBtn = new ImageView(context);
      // A 24 dp icon centered in a frame as wide as the top_bar_btn_width dimension.
      int pivSize = dip2px(24);
      FrameLayout.LayoutParams frameLp = new FrameLayout.LayoutParams(
        pivSize, pivSize);
      frameLp.gravity = Gravity.CENTER;
      iconBtn.setLayoutParams(frameLp);
      frameLayout.addView(iconBtn);

      // The center view's END_OF rule anchors to this id, so the title starts after the button.
      view.setId(R.id.top_bar_start_btn_view_id);
    } else {
      iconBtn = (ImageView) ((ViewGroup) view).getChildAt(0);
    }
    bindStartIcon(parent, iconBtn);

    return view;
  }

  protected void bindStartIcon(ViewGroup parent, ImageView startBtn) {
    // In right-to-left layouts the start sits on the right, so the forward arrow is shown there;
    // both branches apply the same tint.
    if (RtlUtil.isRtl(parent)) {
      startBtn.setImageResource(R.drawable.ic_nav_forward);
      ViewHelper.tintImage(startBtn, R.color.selector_dark_color_button);
    } else {
      startBtn.setImageResource(R.drawable.ic_nav_back);
      ViewHelper.tintImage(startBtn, R.color.selector_dark_color_button);
    }
  }

  @Override
  public String getCenterTextStr() {
    return centerTextStr;
  }

  @Override
  public View getCenterView(View view, final ViewGroup parent) {
    final Context context = parent.getContext();
    TextView centerTextView;
    if (view == null) {
      FrameLayout frameLayout = new FrameLayout(context);
      view = frameLayout;
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
        .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      lp.addRule(RelativeLayout.END_OF, R.id.top_bar_start_btn_view_id);
      view.setLayoutParams(lp);

      centerTextView = new TextView(context);
      centerTextView.setTextColor(0xFF121212);
      centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
      centerTextView.setMaxLines(1);
      centerTextView.setGravity(Gravity.CENTER);
      centerTextView.setTypeface(Font.TYPEFACE_MEDIUM.getTypeface());
      ViewGroup.MarginLayoutParams frameLp = new FrameLayout.LayoutParams(
        ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

      // Margin start follows layout direction, leaving 10 dp between button and title on either
      // side.
      frameLp.setMarginStart(dip2px(10));

      frameLayout.addView(centerTextView, frameLp);
    } else {
      centerTextView = (TextView) ((ViewGroup) view).getChildAt(0);
    }

    // Null or empty text hides the title with INVISIBLE, which keeps its layout space.
    if (!TextUtils.isEmpty(centerTextStr)) {
      centerTextView.setVisibility(View.VISIBLE);
      centerTextView.setText(centerTextStr);
    } else {
      centerTextView.setVisibility(View.INVISIBLE);
    }

    return view;
  }

  @Override
  public void setCenterTextStr(String centerTextStr) {
    this.centerTextStr = centerTextStr;
    // 1 is the center item of the top bar
    notifyItemChanged(1);
  }
}
