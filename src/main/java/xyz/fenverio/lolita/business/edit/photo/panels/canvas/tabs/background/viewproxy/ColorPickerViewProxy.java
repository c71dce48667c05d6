/*
 * Sets up the background tab's horizontal recycler view with a ColorPickerAdapter, item spacing
 * and tuned scroll and fling speeds, and routes adapter taps to the presenter.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.background.viewproxy;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiLinearLayoutManager;

import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.background.presenter.ColorPickerPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.adapter.ColorPickerAdapter;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.decoration.ColorPickerItemDecoration;

public class ColorPickerViewProxy extends ViewProxy<ColorPickerPresenter, KwaiRecyclerView> {
    /**
     * Public so the presenter can diff new lists into it and refresh it after a selection.
     */
    public ColorPickerAdapter mColorPickerAdapter;

    public ColorPickerViewProxy(BaseFragment baseFragment, int viewId) {
        super(baseFragment, viewId);
    }

    @Override
    public void initObjects() {
        mColorPickerAdapter = new ColorPickerAdapter(getContext());
        // Taps on an entry reach ColorPickerPresenter.onColorSelected through this listener.
        mColorPickerAdapter.listener = mPresenter;
        mView.setAdapter(mColorPickerAdapter);
        // 0: horizontal orientation
        KwaiLinearLayoutManager linearLayoutManager = new KwaiLinearLayoutManager(getContext(),
                0, false);
        // Scales the layout manager's scroll speed to 0.85 and the view's fling speed to 0.9.
        linearLayoutManager.setScrollVectorSpeedRate(0.85f);
        mView.setFlingVectorSpeedRate(0.9f);
        mView.addItemDecoration(new ColorPickerItemDecoration());
        mView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void setListener() {
    }

    @Override
    public void initData() {
        super.initData();
    }
}
