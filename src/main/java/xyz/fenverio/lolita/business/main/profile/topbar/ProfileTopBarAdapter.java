/*
 * Supplies the three views of the profile top bar to the BaseTopBarAdapter it extends: a settings
 * icon at the start, a one-line title in the center, and a message icon with an unread-count badge
 * at the end. Each get*View builds its view tree only when the view passed in is null. Otherwise
 * it reuses that view and finds the children again, then applies the current state on both paths.
 * setCenterText stores the title and calls notifyItemChanged(1); setMsgCount stores the count and
 * calls notifyItemChanged(2). The center view's RelativeLayout rules point at the ids given to the
 * start and end roots, which places it between the two buttons.
 */
package xyz.fenverio.lolita.business.main.profile.topbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.android.widget.support.topbarview.adapter.BaseTopBarAdapter;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.profile.presenter.ProfileTopBarPresenter;
import xyz.fenverio.lolita.framework.ui.view.ViewHelper;
import xyz.fenverio.lolita.framework.data.Font;

public final class ProfileTopBarAdapter extends BaseTopBarAdapter {

    /**
     * The title starts empty, so getCenterView keeps the title hidden until setCenterText supplies
     * text.
     */
    protected String centerText = "";
    /**
     * A count of zero hides the badge entirely.
     */
    protected int msgCount;
    private ProfileTopBarPresenter presenter;

    public ProfileTopBarAdapter(Activity activity, ProfileTopBarPresenter presenter) {
        super(activity);
        this.presenter = presenter;
    }

    @Override
    public View getStartView(final View startView, ViewGroup parent) {
        Context context = parent.getContext();
        ViewGroup startBtnRoot;
        ImageView startBtnIconView;
        // The root gets top_bar_start_btn_view_id so the center view's END_OF rule can anchor to
        // it. Its width comes from the top_bar_btn_width dimension, truncated to an int.
        if (null == startView) {
            FrameLayout.LayoutParams p;
            startBtnRoot = new FrameLayout(context);
            float topBtnWidth = context.getResources().getDimension(R.dimen.top_bar_btn_width);
            startBtnRoot.setLayoutParams(
                    new RelativeLayout.LayoutParams((int) topBtnWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
            startBtnIconView = new ImageView(context);
            p = new FrameLayout.LayoutParams(dp(24), dp(24));
            p.gravity = Gravity.CENTER;
            startBtnIconView.setLayoutParams(p);
            startBtnRoot.addView(startBtnIconView);
            startBtnRoot.setId(R.id.top_bar_start_btn_view_id);
        } else {
            startBtnRoot = (ViewGroup) startView;
            // On reuse, the icon is taken from child 0, which relies on the build branch adding
            // the ImageView as the only child.
            startBtnIconView = (ImageView) startBtnRoot.getChildAt(0);
        }

        // The icon and its tint are applied on both the build and reuse paths, so a reused view
        // always shows the settings icon.
        startBtnIconView.setImageResource(R.drawable.ic_nav_setting);
        ViewHelper.tintImage(startBtnIconView, R.color.selector_dark_color_button);
        return startBtnRoot;
    }

    @Override
    public View getCenterView(final View centerView, ViewGroup parent) {
        ViewGroup centerBtnRoot = null;
        TextView titleTv = null;
        Context context = parent.getContext();
        if (centerView == null) {
            centerBtnRoot = new FrameLayout(context);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
            // These rules depend on the start and end roots carrying exactly these ids. Without
            // them, the center view would fill the whole bar width.
            layoutParams.addRule(RelativeLayout.END_OF, R.id.top_bar_start_btn_view_id);
            layoutParams.addRule(RelativeLayout.START_OF, R.id.top_bar_end_btn_view_id);
            centerBtnRoot.setLayoutParams(layoutParams);
            titleTv = new TextView(context);
            titleTv.setTextColor(0xFF121212);
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleTv.setMaxLines(1);
            titleTv.setGravity(Gravity.CENTER);
            titleTv.setEllipsize(TextUtils.TruncateAt.END);
            titleTv.setTypeface(Font.TYPEFACE_REGULAR.getTypeface());
            // The title wraps its content with 10dp margins on each side and is centered. It is
            // capped at one line, and longer text is cut with an ellipsis at the end.
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            p.setMarginStart(dp(10));
            p.setMarginEnd(dp(10));
            p.gravity = Gravity.CENTER;
            centerBtnRoot.addView(titleTv, p);
        } else {
            centerBtnRoot = (ViewGroup) centerView;
            titleTv = (TextView) centerBtnRoot.getChildAt(0);
        }
        // TextUtils.isEmpty treats null and "" alike. INVISIBLE, unlike GONE, keeps the title's
        // space in the layout.
        if (!TextUtils.isEmpty(centerText)) {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(centerText);
        } else {
            titleTv.setVisibility(View.INVISIBLE);
        }
        return centerBtnRoot;
    }

    @Override
    public View getEndView(final View endView, ViewGroup parent) {
        Context context = parent.getContext();
        FrameLayout.LayoutParams p;
        ImageView endBtnIconView;
        TextView endBtnMsgCountView;
        View endBtnRoot;
        if (null == endView) {
            FrameLayout endBtnLayout = new FrameLayout(context);
            endBtnRoot = endBtnLayout;
            float topBtnWidth = context.getResources().getDimension(R.dimen.top_bar_btn_width);
            endBtnLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) topBtnWidth,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            p = new FrameLayout.LayoutParams(dp(24), dp(24));
            endBtnIconView = new ImageView(context);
            p.gravity = Gravity.CENTER;
            // The icon and badge get ids so the reuse branch can find them with findViewById
            // instead of relying on child order.
            endBtnIconView.setId(R.id.top_bar_end_btn_icon_view_id);
            endBtnIconView.setLayoutParams(p);
            endBtnLayout.addView(endBtnIconView);

            // The badge is 18dp high and at least 18dp wide. It is pinned to the top-end corner,
            // 4dp down from the top and 6dp in from the end.
            p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(18));
            p.gravity = Gravity.END | Gravity.TOP;
            p.topMargin = dp(4);
            p.setMarginEnd(dp(6));
            endBtnMsgCountView = new TextView(context);
            endBtnMsgCountView.setMinWidth(dp(18));
            endBtnMsgCountView.setGravity(Gravity.CENTER);
            endBtnMsgCountView.setLines(1);
            endBtnMsgCountView.setEllipsize(TextUtils.TruncateAt.END);
            endBtnMsgCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            endBtnMsgCountView.setTextColor(Color.parseColor("#ffffff"));
            endBtnMsgCountView.setPadding(dp(3), dp(1), dp(3), dp(3));
            endBtnMsgCountView.setBackgroundResource(R.drawable.shape_notice_bg);
            endBtnMsgCountView.setId(R.id.top_bar_end_btn_msg_count_view_id);
            endBtnMsgCountView.setLayoutParams(p);
            endBtnLayout.addView(endBtnMsgCountView);

            endBtnRoot.setId(R.id.top_bar_end_btn_view_id);
        } else {
            endBtnRoot = endView;
            endBtnIconView = (ImageView) endBtnRoot.findViewById(R.id.top_bar_end_btn_icon_view_id);
            endBtnMsgCountView = (TextView) endBtnRoot.findViewById(R.id.top_bar_end_btn_msg_count_view_id);
        }
        // Zero removes the badge with GONE. Values up to 99 are shown as digits, for example 7
        // shows "7". Any value of 100 or more shows "99+". A value below zero is neither 0 nor at
        // least 100, so it is shown as its digits.
        if (msgCount == 0) {
            endBtnMsgCountView.setVisibility(View.GONE);
        } else {
            endBtnMsgCountView.setVisibility(View.VISIBLE);
            if (msgCount >= 100) {
                endBtnMsgCountView.setText("99+");
            } else {
                endBtnMsgCountView.setText(msgCount + "");
            }
        }
        // The message icon and tint are set on both paths, as in getStartView.
        endBtnIconView.setImageResource(R.drawable.ic_nav_message);
        ViewHelper.tintImage(endBtnIconView, R.color.selector_dark_color_button);
        return endBtnRoot;
    }

    /**
     * This notifies index 2, the index this adapter uses for the end view that holds the badge.
     */
    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
        notifyItemChanged(2);
    }

    /**
     * Converts density-independent pixels to whole pixels using the activity's display metrics,
     * truncating any fraction. For example, dp(24) at density 2.0 gives 48, and dp(10) at 1.5
     * gives 15.
     */
    private int dp(int dp) {
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm);
    }

    /**
     * This notifies index 1, the index this adapter uses for the center title view.
     */
    public void setCenterText(String centerText) {
        this.centerText = centerText;
        notifyItemChanged(1);
    }
}
