/*
 * View proxy for the font tab's load-data area; beyond the base binding it only lets its presenter
 * show or hide the content view.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.viewproxy;

import android.view.View;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.presenter.EditTextFontLoadDataPresenter;

public class EditTextFontLoadDataViewProxy extends ViewProxy<EditTextFontLoadDataPresenter, View> {

    public EditTextFontLoadDataViewProxy(BaseFragment fragment, int viewId) {
        super(fragment, viewId);
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the view keeps its layout space while it is not
     * shown.
     */
    public final void setContentVisible(boolean visible) {
        mView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
