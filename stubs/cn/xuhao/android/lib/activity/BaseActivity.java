/* Stand-in of cn.xuhao.android.lib.activity.BaseActivity (library not served), written from its
 * callers. onCreate: parseBundle(intent extras, null when none), inflateContentView (the layout of
 * getContentLayoutResId, none for 0), findViews, initObjects, initData, setListener; then the view
 * proxies and presenters built meanwhile are set up and created (MvpHost). Later lifecycle calls,
 * back presses and activity results go to them too. Back: the presenters and the shown
 * BaseFragments' presenters get onBackPressed, then the activity closes only when onBackPressedCall
 * returns true. */
package cn.xuhao.android.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import cn.xuhao.android.lib.activity.permisstion.AuthorizationInfo;
import cn.xuhao.android.lib.activity.permisstion.callback.SimplePermissionCallback;
import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.IBaseView;
import cn.xuhao.android.lib.mvp.MvpHost;

public class BaseActivity extends AppCompatActivity implements IBaseView {
    private final MvpHost mMvpHost = new MvpHost(this);
    private final SparseArray<SimplePermissionCallback> mPermissionCallbacks = new SparseArray<>();
    private int mNextRequestCode = 1;

    public MvpHost getMvpHost() {
        return mMvpHost;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.push(this);
        parseBundle(getIntent().getExtras());
        inflateContentView();
        findViews();
        initObjects();
        initData();
        setListener();
        mMvpHost.create();
    }

    public Context getContext() {
        return this;
    }

    public void parseBundle(Bundle bundle) {
    }

    public int getContentLayoutResId() {
        return 0;
    }

    public void inflateContentView() {
        int layoutResId = getContentLayoutResId();
        if (layoutResId != 0) {
            setContentView(layoutResId);
        }
    }

    public void findViews() {
    }

    public void initObjects() {
    }

    public void initData() {
    }

    public void setListener() {
    }

    /** Whether a back press may close the activity after its presenters have seen it. */
    public boolean onBackPressedCall() {
        return true;
    }

    @Override
    public void onBackPressed() {
        mMvpHost.backPressed();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment && fragment.isAdded() && !fragment.isHidden()) {
                ((BaseFragment) fragment).getMvpHost().backPressed();
            }
        }
        if (onBackPressedCall()) {
            super.onBackPressed();
        }
    }

    /** Asks for the permissions not yet granted, then reports every one of them to the callback. */
    public void requestPermission(SimplePermissionCallback callback, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            onRequestPermissionsResult(0, permissions, new int[permissions.length], callback);
            return;
        }
        int requestCode = mNextRequestCode++ & 0xff;
        mPermissionCallbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SimplePermissionCallback callback = mPermissionCallbacks.get(requestCode);
        if (callback != null) {
            mPermissionCallbacks.remove(requestCode);
            onRequestPermissionsResult(requestCode, permissions, grantResults, callback);
        }
    }

    private static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
            SimplePermissionCallback callback) {
        List<AuthorizationInfo> list = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            list.add(new AuthorizationInfo(permissions[i],
                    i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED));
        }
        callback.onPermissionResult(list);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityStack.started(true);
        mMvpHost.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMvpHost.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMvpHost.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityStack.started(false);
        mMvpHost.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMvpHost.destroy();
        ActivityStack.pop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mMvpHost.activityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMvpHost.saveInstanceState(outState);
    }
}
