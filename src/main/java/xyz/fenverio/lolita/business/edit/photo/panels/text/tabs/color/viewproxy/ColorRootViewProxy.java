/*
 * Binds the root view of the text color tab, found by the given id inside the related fragment, to
 * ColorRootPresenter, and adds no behaviour of its own.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color.viewproxy;

import android.view.View;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color.presenter.ColorRootPresenter;

/**
 * desc   : Color Root ViewProxy
 */
public class ColorRootViewProxy extends ViewProxy<ColorRootPresenter, View> {

    public ColorRootViewProxy(BaseFragment relatedFragment, int rootViewId) {
        super(relatedFragment, rootViewId);
    }
}
