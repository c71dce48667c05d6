/*
 * Wraps the detail AppBarLayout and relays each vertical offset change to every listener in the
 * public mListeners list. It registers itself on the app bar in setListener and unregisters in
 * onDestroy.
 */
package xyz.fenverio.lolita.business.detail.viewproxy;

import android.support.design.widget.AppBarLayout;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import java.util.List;

import xyz.fenverio.lolita.business.detail.presenter.DetailAppBarLayoutPresenter;

public class DetailAppBarLayoutViewProxy extends ViewProxy<DetailAppBarLayoutPresenter, AppBarLayout> implements AppBarLayout.OnOffsetChangedListener {
    public List<AppBarLayout.OnOffsetChangedListener> mListeners;

    public DetailAppBarLayoutViewProxy(BaseActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    public void setListener() {
        super.setListener();
        this.mView.addOnOffsetChangedListener(this);
    }

    public void onDestroy() {
        super.onDestroy();
        this.mView.removeOnOffsetChangedListener(this);
        // Dropping the list after unregistering means any late offset callback finds null and
        // dispatches nothing.
        this.mListeners = null;
    }

    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (this.mListeners != null) {
            int length = this.mListeners.size();
            for (int i = 0; i < length; i++) {
                AppBarLayout.OnOffsetChangedListener listener = this.mListeners.get(i);
                // Null entries are skipped, so one empty slot does not stop delivery to the
                // listeners after it.
                if (listener != null) {
                    listener.onOffsetChanged(appBarLayout, verticalOffset);
                }
            }
        }
    }
}
