/* Part of the stand-in of cn.xuhao.android.lib (not served): the registry of view proxies and
 * presenters of one BaseActivity or BaseFragment, and the order of their calls.
 * create(): each presenter in construction order gets its proxies set up (findViews, initObjects,
 * initData, setListener) and then onCreate; proxies of no presenter are set up after them. resume()/pause()
 * and destroy() follow. A presenter built while the host is already created (in another
 * presenter's onCreate, or later from a callback) is brought up to the host's state: at the end of
 * the running dispatch, or on the next main-loop turn. */
package cn.xuhao.android.lib.mvp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.fragment.BaseFragment;

public final class MvpHost {
    private static final int CREATED = 1, STARTED = 2, RESUMED = 3;
    private final List<ViewProxy> mProxies = new ArrayList<>();
    private final List<BasePresenter> mPresenters = new ArrayList<>();
    private final Object mOwner;
    private int mState;
    private boolean mSyncing, mPosted;

    /** @param owner the BaseActivity or BaseFragment that hosts the proxies and presenters */
    public MvpHost(Object owner) {
        mOwner = owner;
    }

    BaseFragment fragment() {
        return mOwner instanceof BaseFragment ? (BaseFragment) mOwner : null;
    }

    static MvpHost of(IBaseView view) {
        if (view instanceof ViewProxy) return ((ViewProxy) view).mHost;
        if (view instanceof BaseActivity) return ((BaseActivity) view).getMvpHost();
        if (view instanceof BaseFragment) return ((BaseFragment) view).getMvpHost();
        return null;
    }

    void add(ViewProxy proxy) {
        mProxies.add(proxy);
    }

    void add(BasePresenter presenter) {
        mPresenters.add(presenter);
        if (mState > 0 && !mSyncing && !mPosted) {
            mPosted = true;
            new Handler(Looper.getMainLooper()).post(() -> {
                mPosted = false;
                sync();
            });
        }
    }

    public void create() {
        moveTo(CREATED);
    }

    public void start() {
        moveTo(STARTED);
    }

    public void resume() {
        moveTo(RESUMED);
    }

    public void pause() {
        moveTo(STARTED);
    }

    public void stop() {
        moveTo(CREATED);
    }

    /** Destroys every presenter and forgets them all, so the host can be created again. */
    public void destroy() {
        moveTo(0);
        for (ViewProxy proxy : mProxies) proxy.onDestroy();
        mProxies.clear();
        mPresenters.clear();
    }

    private void moveTo(int state) {
        mState = state;
        sync();
    }

    private void sync() {
        if (mSyncing) return;
        mSyncing = true;
        try {
            for (int i = 0; i < mPresenters.size(); i++) {
                BasePresenter p = mPresenters.get(i);
                while (p.mHostState < mState) {
                    if (p.mHostState == 0) setUpProxies(p);
                    p.mHostState++;
                    if (p.mHostState == CREATED) p.onCreate();
                    else if (p.mHostState == STARTED) p.onStart();
                    else p.onResume();
                }
                while (p.mHostState > mState) {
                    if (p.mHostState == RESUMED) p.onPause();
                    else if (p.mHostState == STARTED) p.onStop();
                    else p.onDestroy();
                    p.mHostState--;
                }
            }
            if (mState > 0) setUpProxies(null);
        } finally {
            mSyncing = false;
        }
    }

    private void setUpProxies(BasePresenter owner) {
        for (int i = 0; i < mProxies.size(); i++) {
            ViewProxy proxy = mProxies.get(i);
            if (!proxy.mSetUp && (owner == null || proxy.mPresenter == owner)) {
                proxy.mSetUp = true;
                proxy.findViews();
                proxy.initObjects();
                proxy.initData();
                proxy.setListener();
            }
        }
    }

    public void hiddenChanged(boolean hidden) {
        for (BasePresenter p : new ArrayList<>(mPresenters)) p.onHiddenChanged(hidden);
    }

    public void backPressed() {
        for (BasePresenter p : new ArrayList<>(mPresenters)) p.onBackPressed();
    }

    public void activityResult(int requestCode, int resultCode, Intent data) {
        for (BasePresenter p : new ArrayList<>(mPresenters)) p.onActivityResult(requestCode, resultCode, data);
    }

    public void saveInstanceState(Bundle outState) {
        for (BasePresenter p : new ArrayList<>(mPresenters)) p.onSaveInstanceState(outState);
    }
}
