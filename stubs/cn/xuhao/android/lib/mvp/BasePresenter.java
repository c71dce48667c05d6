/* Stand-in of cn.xuhao.android.lib.mvp.BasePresenter (library not served), written from its
 * callers. A presenter built over a ViewProxy becomes the proxy's mPresenter; every presenter
 * registers itself with the screen that hosts its view (BaseActivity or BaseFragment), which
 * calls its lifecycle even when nothing else keeps the presenter (see MvpHost). */
package cn.xuhao.android.lib.mvp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.activity.permisstion.callback.SimplePermissionCallback;
import cn.xuhao.android.lib.fragment.BaseFragment;

public class BasePresenter<V extends IBaseView> {
    public V mView;
    int mHostState;
    private final MvpHost mHost;

    @SuppressWarnings("unchecked")
    public BasePresenter(V view) {
        mView = view;
        mHost = MvpHost.of(view);
        if (view instanceof ViewProxy) {
            ((ViewProxy) view).mPresenter = this;
        }
        if (mHost != null) {
            mHost.add(this);
        }
    }

    /** A child presenter: it works on its parent's view and follows the same screen. */
    @SuppressWarnings("unchecked")
    public BasePresenter(BasePresenter parent) {
        mView = (V) parent.mView;
        mHost = parent.mHost;
        if (mHost != null) {
            mHost.add(this);
        }
    }

    public V getView() {
        return mView;
    }

    public Context getContext() {
        return mView.getContext();
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }

    public BaseActivity getAttachActivity() {
        Context context = getContext();
        return context instanceof BaseActivity ? (BaseActivity) context : null;
    }

    /** The BaseFragment whose view this presenter serves, null for one hosted by an activity. */
    public BaseFragment getAttachFragment() {
        return mHost == null ? null : mHost.fragment();
    }

    public void requestPermission(SimplePermissionCallback callback, String... permissions) {
        getAttachActivity().requestPermission(callback, permissions);
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onHiddenChanged(boolean hidden) {
    }

    public void onBackPressed() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreSaveInstanceState(Bundle savedInstanceState) {
    }
}
