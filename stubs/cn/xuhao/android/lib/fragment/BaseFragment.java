/* Stand-in of cn.xuhao.android.lib.fragment.BaseFragment (library not served), written from its
 * callers. onCreate: parseBundle(arguments). onCreateView inflates getLayoutResId (none for 0);
 * onViewCreated runs findViews, initObjects, initData, setListener, then sets up and creates the
 * view proxies and presenters built meanwhile (MvpHost); they follow the fragment's lifecycle,
 * hidden changes and activity results, and are destroyed with its view. While shown, the host
 * window's status bar takes getStatusBarColor. */
package cn.xuhao.android.lib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.xuhao.android.lib.mvp.IBaseView;
import cn.xuhao.android.lib.mvp.MvpHost;

public class BaseFragment extends Fragment implements IBaseView {
    private final MvpHost mMvpHost = new MvpHost(this);
    private View mRootView;

    public MvpHost getMvpHost() {
        return mMvpHost;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseBundle(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutResId = getLayoutResId();
        mRootView = layoutResId == 0 ? null : inflater.inflate(layoutResId, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        findViews();
        initObjects();
        initData();
        setListener();
        mMvpHost.create();
    }

    public View getRoot() {
        return mRootView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return mRootView == null ? null : (T) mRootView.findViewById(id);
    }

    public void parseBundle(Bundle bundle) {
    }

    public int getLayoutResId() {
        return 0;
    }

    public void findViews() {
    }

    public void initObjects() {
    }

    public void initData() {
    }

    public void setListener() {
    }

    /** The status bar colour while this fragment is shown; 1 leaves the window's colour alone. */
    public int getStatusBarColor() {
        return 1;
    }

    private void applyStatusBarColor() {
        int color = getStatusBarColor();
        if (color != 1 && getActivity() != null) {
            getActivity().getWindow().setStatusBarColor(color);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mMvpHost.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            applyStatusBarColor();
        }
        mMvpHost.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMvpHost.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMvpHost.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMvpHost.destroy();
        mRootView = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            applyStatusBarColor();
        }
        mMvpHost.hiddenChanged(hidden);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mMvpHost.activityResult(requestCode, resultCode, data);
    }
}
