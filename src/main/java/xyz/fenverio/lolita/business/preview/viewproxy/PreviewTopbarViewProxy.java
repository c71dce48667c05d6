/*
 * Sets up the preview screen's top bar: it installs the top bar adapter, routes the start button
 * to closing the presenter's activity and routes the end button to the presenter's more-options
 * dialog.
 */
package xyz.fenverio.lolita.business.preview.viewproxy;

import android.app.Activity;
import android.view.View;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.topbarview.TopBarView;

import xyz.fenverio.lolita.business.preview.adapter.PreviewTopbarAdapter;
import xyz.fenverio.lolita.business.preview.presenter.PreviewTopbarPresenter;

public class PreviewTopbarViewProxy extends ViewProxy<PreviewTopbarPresenter, TopBarView> {

    public PreviewTopbarViewProxy(BaseActivity activity, int containerId) {
        super(activity, containerId);
    }

    @Override
    public void initObjects() {
        super.initObjects();

        // The cast requires this proxy to be created with an Activity as its context.
        PreviewTopbarAdapter topbarAdapter = new PreviewTopbarAdapter((Activity) getContext());
        mView.setAdapter(topbarAdapter);

    }

    @Override
    public void setListener() {
        super.setListener();

        mView.setOnStartClickListener(v -> onBackClick(v));
        mView.setOnEndClickListener(v -> onEndClick(v));

    }

    private void onBackClick(View v) {
        mPresenter.getAttachActivity().finish();
    }

    private void onEndClick(View v) {
        mPresenter.showMoreDialog();
    }
}
