/*
 * Full-screen activity that hosts CoverFragment so the user can pick a cover frame from the edited
 * video. launch starts it for a result, passing the current cover path and offset as extras.
 * parseBundle reads these extras back, and initObjects forwards them to the fragment as arguments
 * under the same keys. While the activity is resumed it listens for the edit-video pop event and
 * finishes when it arrives. On destroy it releases and evicts the shared crop context cached under
 * CACHE_EDIT_SDK_CONTROLLER, but only when shouldReleaseSdk is true.
 */
package xyz.fenverio.lolita.business.edit.video.panels.cover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.foundation.crop.editor.CropContext;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.bean.EditVideoTab;
import xyz.fenverio.lolita.framework.base.AppBaseActivity;

public class EditCoverActivity extends AppBaseActivity implements IEventListener {
    private String coverPath;
    private float offsetX;
    private boolean shouldReleaseSdk;

    public static void launch(BaseActivity activity, String path, float offsetX) {
        Intent intent = new Intent(activity, EditCoverActivity.class);
        intent.putExtra("EXTRA_COVER_PATH", path);
        intent.putExtra("EXTRA_OFFSET_X", offsetX);
        // The tab is sent by ordinal, so reordering the EditVideoTab constants changes the value
        // carried in this extra.
        intent.putExtra("EXTRA_VIDEO_TAB", EditVideoTab.COVER_SELECTOR.ordinal());
        intent.putExtra("IS_START_ACTIVITY_FOR_RESULT", true);
        // Request code 1001 is the code the caller's onActivityResult receives with this screen's
        // result.
        activity.startActivityForResult(intent, 1001);
    }

    @Override
    public void beforeContentViewLoaded() {
        super.beforeContentViewLoaded();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void parseBundle(Bundle bundle) {
        super.parseBundle(bundle);
        if (bundle != null) {
            coverPath = bundle.getString("EXTRA_COVER_PATH");
            // An absent offset defaults to Float.MIN_VALUE, the "no offset" sentinel that the
            // cover presenters check.
            offsetX = bundle.getFloat("EXTRA_OFFSET_X",
                    Float.MIN_VALUE);
        }
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.edit_video_cover_activity_layout;
    }

    @Override
    public void initObjects() {
        super.initObjects();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Reuses a fragment already registered under the tab name. A new CoverFragment is created
        // only when none is found.
        Fragment fragment = fragmentManager.findFragmentByTag(EditVideoTab.COVER_SELECTOR.name());
        try {
            if (fragment == null) {
                fragment = new CoverFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_COVER_PATH", coverPath);
            bundle.putFloat("EXTRA_OFFSET_X", offsetX);
            fragment.setArguments(bundle);
            transaction.add(R.id.edit_video_cover_activity_root,
                    fragment,
                    EditVideoTab.COVER_SELECTOR.name());
            transaction.commit();
            // Runs the commit at once, so the fragment is attached before initObjects returns
            // instead of on a later pass of the main loop.
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final int getStatusBarColor() {
        return 0;
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // The listener is registered here and removed in onPause, so the pop event finishes the
        // activity only while it is in the foreground.
        EventPublish.register("EVENT_EDIT_VIDEO_POP", this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventPublish.unRegister("EVENT_EDIT_VIDEO_POP", this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shouldReleaseSdk) {
            CacheStorage.getInstance();
            // The getInstance() results are discarded; get and remove are called statically on the
            // shared cache.
            CropContext cropContext = (CropContext) CacheStorage.get("CACHE_EDIT_SDK_CONTROLLER");
            if (cropContext != null) {
                cropContext.release();
            }
            CacheStorage.getInstance();
            CacheStorage.remove("CACHE_EDIT_SDK_CONTROLLER");
        }
    }

    @Override
    public boolean onEvent(String event, Object data) {
        finish();
        return false;
    }
}
