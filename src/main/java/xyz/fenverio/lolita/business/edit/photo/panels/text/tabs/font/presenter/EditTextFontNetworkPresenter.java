package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.viewproxy.EditTextFontNetworkViewProxy;

/** The retry panel shown when the font list could not be had. */
public class EditTextFontNetworkPresenter extends BasePresenter<EditTextFontNetworkViewProxy> {
    public EditTextFontLoadDataPresenter mLoadDataPresenter;

    public EditTextFontNetworkPresenter(EditTextFontNetworkViewProxy view) {
        super(view);
    }
}
