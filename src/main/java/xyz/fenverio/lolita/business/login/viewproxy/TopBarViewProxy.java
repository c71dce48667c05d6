/*
 * Sets up the login screen's top bar with a close icon at its start that finishes the activity,
 * and no centre view. The adapter is built in the constructor from the context, then attached
 * together with the start-click listener in setListener. TopBarStartAdapter builds the start view
 * only when no convertView is given: a 64dp-wide container holding a centred 24dp icon. On reuse
 * it finds the icon as the container's first child.
 */
package xyz.fenverio.lolita.business.login.viewproxy;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.topbarview.TopBarView;
import com.kwai.android.widget.support.topbarview.adapter.BaseTopBarCenterTextAdapter;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.presenter.TopBarPresenter;
import xyz.fenverio.lolita.framework.ui.view.ViewHelper;

public class TopBarViewProxy extends ViewProxy<TopBarPresenter, TopBarView> {

    /**
     * Created in the constructor so it already exists when setListener attaches it.
     */
    private TopBarStartAdapter mTopBarAdapter;

    public TopBarViewProxy(BaseActivity context, int layoutId) {
        super(context, layoutId);

        // The context must be an Activity, or this cast throws.
        mTopBarAdapter = new TopBarStartAdapter((Activity) getContext());
    }

    @Override
    public void setListener() {
        mView.setAdapter(mTopBarAdapter);

        mView.setOnStartClickListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        // Finishes the activity that owns the presenter's view. That context must be a
        // BaseActivity.
        BaseActivity activity = (BaseActivity) mPresenter.mView.getContext();
        activity.finish();
    }

    static final class TopBarStartAdapter extends BaseTopBarCenterTextAdapter {

        public TopBarStartAdapter(Activity act) {
            super(act);
        }

        @Override
        public final View getStartView(View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            ImageView startIv = null;
            // Views are built only when there is nothing to reuse. Otherwise convertView is reused
            // as is.
            if (convertView == null) {
                FrameLayout container = new FrameLayout(context);
                convertView = container;
                // For example, at density 2.0, 64dp becomes 128px and 24dp becomes 48px.
                int containerWidth = dpToPx(64);
                RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(containerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                container.setLayoutParams(containerLp);

                startIv = new ImageView(context);
                int ivSize = dpToPx(24);
                FrameLayout.LayoutParams startIvLp = new FrameLayout.LayoutParams(ivSize, ivSize);
                startIvLp.gravity = Gravity.CENTER;
                startIv.setLayoutParams(startIvLp);
                container.addView(startIv);
            } else {
                // Assumes convertView is the container built above, with the icon at child index
                // 0.
                startIv = (ImageView) ((ViewGroup) convertView).getChildAt(0);
            }

            // Icon and tint are applied on both paths, so a reused view is refreshed as well.
            startIv.setImageResource(R.drawable.ic_nav_close);
            ViewHelper.tintImage(startIv, R.color.selector_dark_color_button);

            return convertView;
        }

        @Override
        public final View getCenterView(View convertView, ViewGroup parent) {
            // No centre view is supplied.
            return null;
        }


        /**
         * Converts dp to pixels with the activity's display metrics and truncates to int. For
         * example, 24dp at density 1.5 gives 36px.
         */
        private int dpToPx(int dp) {
            DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        }

    }

}
