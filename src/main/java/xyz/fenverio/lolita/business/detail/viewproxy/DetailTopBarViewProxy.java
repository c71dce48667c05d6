/*
 * Controls the detail top bar: the start button finishes the screen with a result and the end
 * button opens the more dialog. setScrollProgress blends two background layers and passes the same
 * progress to the top bar adapter.
 */
package xyz.fenverio.lolita.business.detail.viewproxy;

import android.app.Activity;
import android.view.View;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.topbarview.TopBarView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.topbar.DetailTopBarAdapter;
import xyz.fenverio.lolita.business.detail.presenter.DetailTopBarPresenter;

public class DetailTopBarViewProxy extends ViewProxy<DetailTopBarPresenter, TopBarView> {
    /**
     * At or below this progress the first background stays fully opaque and the second stays
     * transparent.
     */
    private static final float REVEAL_THRESHOLD = 0.7f;
    /**
     * Equals 1 minus REVEAL_THRESHOLD, so the blend is complete at a progress of exactly 1.0.
     */
    private static final float BACKGROUND_ALPHA_RANGE = 0.3f;

    private View mBackground1;
    private View mBackground2;
    private DetailTopBarAdapter mTopBarAdapter = new DetailTopBarAdapter((Activity) getContext());
    private TopBarView mTopBarView;

    public DetailTopBarViewProxy(BaseActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    public void findViews() {
        this.mTopBarView = (TopBarView) findViewById(R.id.detail_topbar_view);
        this.mBackground1 = findViewById(R.id.detail_topbar_view_bg_1);
        this.mBackground2 = findViewById(R.id.detail_topbar_view_bg_2);
    }

    public void setListener() {
        this.mTopBarView.setAdapter(this.mTopBarAdapter);
        this.mTopBarView.setOnStartClickListener(v -> onStartClick(v));
        this.mTopBarView.setOnEndClickListener(v -> onEndClick(v));
    }

    private void onStartClick(View v) {
        this.mPresenter.finishWithResult();
    }

    private void onEndClick(View v) {
        this.mPresenter.showMoreDialog();
    }

    /**
     * findViews must have run first, since both background views are used without null checks.
     */
    public final void setScrollProgress(float progress) {
        updateBackgroundAlpha(progress);
        if (this.mTopBarAdapter != null) {
            this.mTopBarAdapter.setFraction(progress);
        }
    }

    private void updateBackgroundAlpha(float progress) {
        float alphaPercent = 0.0f;
        // Example: progress 0.85 gives (0.85 - 0.7) / 0.3 = 0.5, so both layers sit at half alpha;
        // values above 1 give 1 and values up to 0.7 give 0.
        if (progress <= REVEAL_THRESHOLD) {
            alphaPercent = 0.0f;
        } else if (progress <= 1.0f) {
            alphaPercent = (progress - REVEAL_THRESHOLD) / BACKGROUND_ALPHA_RANGE;
        } else {
            alphaPercent = 1.0f;
        }
        // The two alphas always add up to 1, so one layer cross-fades into the other.
        this.mBackground1.setAlpha(1.0f - alphaPercent);
        this.mBackground2.setAlpha(alphaPercent);
    }
}
