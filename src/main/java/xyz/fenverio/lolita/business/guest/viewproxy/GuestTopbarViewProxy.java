/*
 * Drives the guest profile top bar. Its adapter builds an ellipsized, centred title between the
 * start and end buttons and a tinted "more" icon at the end. A start click returns the current
 * feed, its position and tab id to the caller as an activity result, then closes the screen. An
 * end click opens the presenter's more dialog. mTopBarAdapter must exist before setListener
 * installs it, so initObjects has to run first.
 */
package xyz.fenverio.lolita.business.guest.viewproxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.google.gson.Gson;
import com.kwai.android.widget.support.topbarview.TopBarView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.guest.presenter.GuestTopbarPresenter;
import xyz.fenverio.lolita.framework.data.Font;
import xyz.fenverio.lolita.framework.ui.view.ViewHelper;
import xyz.fenverio.lolita.framework.widge.topbar.adapter.TopBarTextAdapter;

public class GuestTopbarViewProxy extends ViewProxy<GuestTopbarPresenter, TopBarView> {

    public GuestTopBarAdapter mTopBarAdapter;

    /**
     * Constructor.
     *
     * @param attachActivity attachActivity.
     * @param viewId         viewId.
     */
    public GuestTopbarViewProxy(BaseActivity attachActivity, int viewId) {
        super(attachActivity, viewId);
    }

    @Override
    public void initObjects() {
        super.initObjects();

        // The cast requires the proxy's context to be an Activity.
        mTopBarAdapter = new GuestTopBarAdapter((Activity) getContext());
    }

    @Override
    public void setListener() {
        // This override does not call super.setListener.
        mView.setAdapter(mTopBarAdapter);
        mView.setOnStartClickListener(view -> onStartClick(view));
        mView.setOnEndClickListener(view -> onEndClick(view));
    }

    private void onStartClick(View view) {
        GuestTopbarPresenter presenter = mPresenter;
        // Copies the feed from the enclosing presenter at click time, so the most recent feed is
        // returned rather than one captured earlier.
        presenter.mFeed = presenter.mPresenter.mFeed;
        // With no feed, no result is set and the screen still finishes. The caller then receives
        // the Android default, RESULT_CANCELED.
        if (presenter.mFeed != null) {
            Intent intent = new Intent();
            intent.putExtra("RESULT_EXTRA_KEY_POSITION", presenter.mWholePosition);
            // The feed is sent as a JSON string, so the receiver must parse it with a compatible
            // Gson model.
            intent.putExtra("RESULT_EXTRA_KEY_FEED", new Gson().toJson(presenter.mFeed));
            intent.putExtra("RESULT_EXTRA_KEY_TAB_ID", presenter.mFromTabId);
            presenter.getAttachActivity().setResult(Activity.RESULT_OK, intent);
        }
        presenter.getAttachActivity().finish();
    }

    private void onEndClick(View view) {
        mPresenter.showMoreDialog();
    }

    /**
     * Top bar adapter that creates its views once and reuses them. A later call is passed the
     * earlier view and only updates its content.
     */
    public static final class GuestTopBarAdapter extends TopBarTextAdapter {

        public GuestTopBarAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public View getCenterView(View oldView, ViewGroup parent) {
            TextView centerTextView;
            Context context = parent.getContext();

            // The RelativeLayout rules stretch the wrapper between the start button and the end
            // button. getEndView gives the end button the matching id so the START_OF rule can
            // resolve.
            if (oldView == null) {
                FrameLayout viewWrapper = new FrameLayout(context);
                RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                contentParams.addRule(RelativeLayout.END_OF, R.id.top_bar_start_btn_view_id);
                contentParams.addRule(RelativeLayout.START_OF, R.id.top_bar_end_btn_view_id);
                viewWrapper.setLayoutParams(contentParams);
                oldView = viewWrapper;

                centerTextView = new TextView(context);
                centerTextView.setTextColor(0xff121212);
                centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                centerTextView.setMaxLines(1);
                centerTextView.setGravity(Gravity.CENTER);
                centerTextView.setEllipsize(TextUtils.TruncateAt.END);
                centerTextView.setTypeface(Font.TYPEFACE_REGULAR.getTypeface());

                FrameLayout.LayoutParams centerParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                centerParams.setMarginStart(dpToPx(10));
                centerParams.setMarginEnd(dpToPx(10));
                centerParams.gravity = Gravity.CENTER;

                viewWrapper.addView(centerTextView, centerParams);
            } else {
                ViewGroup viewWrapper = (ViewGroup) oldView;
                // Reuse depends on the TextView being the wrapper's first and only child, as added
                // in the creation branch.
                centerTextView = (TextView) viewWrapper.getChildAt(0);
            }

            // Empty text hides the title with INVISIBLE rather than GONE, so the wrapper keeps its
            // size between the buttons.
            if (!TextUtils.isEmpty(centerTextStr)) {
                centerTextView.setVisibility(View.VISIBLE);
                centerTextView.setText(centerTextStr);
            } else {
                centerTextView.setVisibility(View.INVISIBLE);
            }
            return oldView;
        }

        @Override
        public View getEndView(View oldView, ViewGroup parent) {
            ImageView endView;
            Context context = parent.getContext();

            if (oldView == null) {
                FrameLayout iconBackgroundLayout = new FrameLayout(context);
                // A 64dp-wide, full-height touch area with a centred 24dp icon, making the tap
                // target larger than the icon.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        dpToPx(64), ViewGroup.LayoutParams.MATCH_PARENT);
                iconBackgroundLayout.setLayoutParams(params);

                endView = new ImageView(context);
                FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                        dpToPx(24), dpToPx(24));
                frameLayoutParams.gravity = Gravity.CENTER;
                endView.setLayoutParams(frameLayoutParams);
                iconBackgroundLayout.addView(endView);
                oldView = iconBackgroundLayout;
                // This id is the anchor for the title's START_OF rule in getCenterView.
                oldView.setId(R.id.top_bar_end_btn_view_id);
            } else {
                ViewGroup viewWrapper = (ViewGroup) oldView;
                endView = (ImageView) viewWrapper.getChildAt(0);
            }
            // Icon and tint are reapplied on every call, including reuse.
            endView.setImageResource(R.drawable.ic_article_more);
            ViewHelper.tintImage(endView, R.color.selector_dark_color_button);
            return oldView;
        }

        /**
         * Converts dp to pixels and truncates. At density 2.75, 10dp gives 27.5 and becomes 27px.
         */
        private int dpToPx(int dpValue) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                    mActivity.getResources().getDisplayMetrics());
        }
    }
}
