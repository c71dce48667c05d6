/*
 * Shows the library tab's loading state, a progress view and a load-error view, and handles the
 * retry button. A retry picks one of two paths. If the presenter has no current navigation item
 * yet, it asks for the navigation to be loaded again by publishing an event. Otherwise it reloads
 * the current item through the presenter.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.library.viewproxy;

import android.view.View;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.tabs.library.presenter.LibraryLoadingPresenter;

public class LibraryLoadingViewProxy extends ViewProxy<LibraryLoadingPresenter,View> {

    private View mProgressBar;
    private View mLoadError;
    private View mRefreshBtn;

    public LibraryLoadingViewProxy(BaseFragment fragment, int layoutId) {
        super(fragment, layoutId);
    }

    @Override public void findViews() {
        mProgressBar = findViewById(R.id.library_load_progress);
        mLoadError = findViewById(R.id.library_load_error);
        mRefreshBtn = findViewById(R.id.network_error_retry_btn);
    }

    @Override public void setListener() {
        super.setListener();
        mRefreshBtn.setOnClickListener(view -> onRefreshClick(view) );
    }

    private void onRefreshClick(View view){
        // A null nav item means the categories themselves never loaded, so progress is shown in
        // place of the error view before the navigation request goes out.
        if (mPresenter.mCurrentNavItemBean == null) {
            mPresenter.mView.setProgressVisible(true);
            mPresenter.mView.setLoadErrorVisible(false);
            EventPublish.publish("EVENT_REQUEST_PICK_NAV_LOAD");
        } else {
            mPresenter.loadPhotos();
        }
    }

    /**
     * INVISIBLE, rather than GONE, keeps each view's space in the layout while it is hidden.
     */
    public final void setProgressVisible(boolean visible) {
      mProgressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public final void setLoadErrorVisible(boolean visible) {
      mLoadError.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
