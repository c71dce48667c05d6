/*
 * The base of the app's screens (also imported as BaseAppActivity), over cn.xuhao's BaseActivity,
 * which runs parseBundle, inflateContentView, findViews, initObjects, initData, setListener and
 * then the presenters built meanwhile, and forwards the lifecycle, back presses and activity
 * results to them. This class adds the window work: beforeContentViewLoaded runs before the
 * content view exists; isClearFragmentsInBundle drops the fragments a restored state would bring
 * back (the screens build their own); after the content view, the status and navigation bar
 * holders take the bars' heights, the status bar takes getStatusBarColor, and top bar mode 0 lays
 * the window under a transparent status bar with the top bar root padded below it.
 */
package xyz.fenverio.lolita.framework.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import cn.xuhao.android.lib.activity.BaseActivity;

public class AppBaseActivity extends BaseActivity {
    public static final int TOP_BAR_MODE_NONE = -1;
    /** Same value as the window's unchanged status bar colour: leaves it alone. */
    public static final int STATUS_BAR_COLOR_UNCHANGED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && isClearFragmentsInBundle()) {
            savedInstanceState.remove("android:support:fragments");
        }
        beforeContentViewLoaded();
        super.onCreate(savedInstanceState);
    }

    public void beforeContentViewLoaded() {
    }

    public boolean isClearFragmentsInBundle() {
        return false;
    }

    @Override
    public void inflateContentView() {
        super.inflateContentView();
        int color = getStatusBarColor();
        if (color != STATUS_BAR_COLOR_UNCHANGED) {
            getWindow().setStatusBarColor(color);
        }
        fitHeight(getStatusBarHolderId(), "status_bar_height");
        fitHeight(getNavBarHolderId(), "navigation_bar_height");
        View topBar = getTopBarRootId() == 0 ? null : findViewById(getTopBarRootId());
        if (getTopBarMode() == 0 && topBar != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            topBar.setPadding(topBar.getPaddingLeft(), topBar.getPaddingTop() + barHeight("status_bar_height"),
                    topBar.getPaddingRight(), topBar.getPaddingBottom());
        }
    }

    private void fitHeight(int viewId, String bar) {
        View holder = viewId == 0 ? null : findViewById(viewId);
        if (holder != null) {
            holder.getLayoutParams().height = barHeight(bar);
            holder.requestLayout();
        }
    }

    private int barHeight(String name) {
        int id = getResources().getIdentifier(name, "dimen", "android");
        return id == 0 ? 0 : getResources().getDimensionPixelSize(id);
    }

    public int getStatusBarColor() {
        return STATUS_BAR_COLOR_UNCHANGED;
    }

    public int getStatusBarHolderId() {
        return 0;
    }

    public int getNavBarHolderId() {
        return 0;
    }

    public int getTopBarMode() {
        return getTitleBarMode();
    }

    public int getTitleBarMode() {
        return TOP_BAR_MODE_NONE;
    }

    public int getTopBarRootId() {
        return getTopBarViewId();
    }

    public int getTopBarViewId() {
        return 0;
    }
}
