/*
 * Wires the crop-time panel's top bar. The TopBarView gets an EditTopBarAdapter built from the
 * hosting activity. Its end button calls the presenter's confirmCrop, and its start button
 * publishes the static pop event from CropTimeBottomBarPresenter.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.viewproxy;

import android.app.Activity;
import android.view.View;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.topbarview.TopBarView;

import xyz.fenverio.lolita.business.edit.topbar.EditTopBarAdapter;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.presenter.CropTimeBottomBarPresenter;

public class CropTimeTopBarViewProxy extends ViewProxy<CropTimeBottomBarPresenter, TopBarView> {
    private EditTopBarAdapter mTopBarAdapter;

    public CropTimeTopBarViewProxy(BaseFragment fragment, int layoutId) {
        super(fragment, layoutId);
    }

    @Override
    public void initObjects() {
        super.initObjects();
        // The context is cast to Activity for the adapter. initData installs this adapter on
        // mView, so it relies on initObjects having run first.
        mTopBarAdapter = new EditTopBarAdapter((Activity) getContext());
    }

    @Override
    public void initData() {
        super.initData();
        mView.setAdapter(mTopBarAdapter);
    }

    @Override
    public void setListener() {
        super.setListener();
        mView.setOnEndClickListener(view -> onEndClick(view));
        mView.setOnStartClickListener(view -> onStartClick(view));
    }

    private void onEndClick(View view) {
        mPresenter.confirmCrop();
    }

    private void onStartClick(View view) {
        CropTimeBottomBarPresenter.publishPopEvent();
    }
}
