/* Stand-in of cn.xuhao.android.lib.mvp.ViewProxy (library not served), written from its callers.
 * Binds mView to the view with the given id in its screen and registers with that screen; once
 * the screen's own initObjects/initData/setListener have run (or at once for a proxy built later),
 * the screen calls findViews, initObjects, initData, setListener here, after mPresenter is set and
 * before the presenter's onCreate. */
package cn.xuhao.android.lib.mvp;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.fragment.BaseFragment;

public abstract class ViewProxy<P extends BasePresenter, V extends View> implements IBaseView {
    public V mView;
    public P mPresenter;
    final MvpHost mHost;
    private final Context mContext;
    boolean mSetUp;

    public ViewProxy(BaseActivity activity, int viewId) {
        this(activity, activity.findViewById(viewId), activity.getMvpHost());
    }

    public ViewProxy(BaseFragment fragment, int viewId) {
        this(fragment.getActivity(), fragment.findViewById(viewId), fragment.getMvpHost());
    }

    @SuppressWarnings("unchecked")
    private ViewProxy(Context context, View view, MvpHost host) {
        mContext = context;
        mView = (V) view;
        mHost = host;
        host.add(this);
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    public Resources getResources() {
        return mContext.getResources();
    }

    public V getAndroidView() {
        return mView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) mView.findViewById(id);
    }

    public boolean post(Runnable runnable) {
        return mView.post(runnable);
    }

    public void findViews() {
    }

    public void initObjects() {
    }

    public void initData() {
    }

    public void setListener() {
    }

    /** Called by the host when the screen is destroyed. */
    public void onDestroy() {
    }
}
