/*
 * The follow tab's no-data banner, shown when the viewer follows nobody (or their works are gone).
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.viewproxy;

import android.view.View;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.main.home.feed.follow.presenter.FollowNoDataPresenter;

public class FollowNoDataViewProxy extends ViewProxy<FollowNoDataPresenter, View> {

    public FollowNoDataViewProxy(BaseFragment fragment, int viewId) {
        super(fragment, viewId);
    }

    public void showNoData(boolean show) {
        mView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
