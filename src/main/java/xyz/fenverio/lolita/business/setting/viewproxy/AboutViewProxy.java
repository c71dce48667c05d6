/*
 * Turns a settings row into the entry point for the about screen. initData styles the row with the
 * shared item-view helper, and setListener makes a tap anywhere on the row start AboutActivity
 * with the presenter's context.
 */
package xyz.fenverio.lolita.business.setting.viewproxy;

import android.view.View;
import android.widget.LinearLayout;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.about.AboutActivity;
import xyz.fenverio.lolita.business.setting.presenter.AboutPresenter;
import xyz.fenverio.lolita.framework.ui.view.ViewHelper;

public class AboutViewProxy extends ViewProxy<AboutPresenter, LinearLayout> {

    public AboutViewProxy(BaseActivity activity, int layoutResId) {
        super(activity, layoutResId);
    }

    @Override
    public void initData() {
        ViewHelper.initItemView(mView);
    }

    @Override
    public void setListener() {
        mView.setOnClickListener(this::onAboutClick);
    }

    private void onAboutClick(View v) {
        AboutActivity.start(mPresenter.getContext());
    }
}
