/*
 * View proxy for the keyboard tab's root view; it finds no views of its own, and setListener is
 * overridden with an empty body.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.keyboard.viewproxy;

import android.view.View;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.keyboard.presenter.KeyBoardRootPresenter;

public class KeyBoardRootViewProxy extends ViewProxy<KeyBoardRootPresenter, View> {

    public KeyBoardRootViewProxy(BaseFragment fragment, int viewId) {
        super(fragment, viewId);
    }

    @Override
    public void setListener() {

    }
}
