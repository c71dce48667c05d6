/*
 * Presenter for the about row that only binds the given view to BasePresenter; unlike the other
 * setting presenters, it accepts any IBaseView.
 */
package xyz.fenverio.lolita.business.setting.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.mvp.IBaseView;

public class AboutPresenter extends BasePresenter {

    public AboutPresenter(IBaseView iBaseView) {
        super(iBaseView);
    }
}
