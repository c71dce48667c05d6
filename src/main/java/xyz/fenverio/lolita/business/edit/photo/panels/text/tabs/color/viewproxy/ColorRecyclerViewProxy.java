/*
 * Sets up the horizontal color strip. When initObjects runs, it builds a ColorPickerAdapter tied
 * to this proxy's presenter and attaches it, with an item decoration, to the KwaiRecyclerView. It
 * also installs a horizontal linear layout manager with reduced scroll and fling speed rates.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color.viewproxy;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiLinearLayoutManager;

import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.adapter.ColorPickerAdapter;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.decoration.ColorPickerItemDecoration;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color.presenter.ColorRecyclerPresenter;

/**
 * desc   : Color Recycler ViewProxy
 */
public class ColorRecyclerViewProxy extends ViewProxy<ColorRecyclerPresenter, KwaiRecyclerView> {

    /**
     * Public so other code can reach the adapter; it stays null until initObjects runs.
     */
    public ColorPickerAdapter mColorPickerAdapter;

    public ColorRecyclerViewProxy(BaseFragment relatedFragment, int rootViewId) {
        super(relatedFragment, rootViewId);
    }

    @Override
    public void initObjects() {
        mColorPickerAdapter = new ColorPickerAdapter(getContext());
        // The adapter gets the presenter reference this proxy holds at the moment initObjects
        // runs.
        mColorPickerAdapter.listener = mPresenter;
        mView.setAdapter(mColorPickerAdapter);
        // 0: horizontal orientation
        KwaiLinearLayoutManager layoutManager = new KwaiLinearLayoutManager(getContext(), 0, false);
        // Scroll speed is scaled on the layout manager, while fling speed is scaled on the view
        // itself.
        layoutManager.setScrollVectorSpeedRate(0.85f);
        mView.setFlingVectorSpeedRate(0.9f);
        mView.addItemDecoration(new ColorPickerItemDecoration());
        mView.setLayoutManager(layoutManager);

    }

}
