/*
 * Runs the video edit screen's fragment back stack. onCreate maps tabs to fragment classes, quits
 * if the preview presenter has no controller, and shows the initial tab, or CROP_TIME_LINE by
 * default. Each switch adds the tab's fragment to its container, using the tab name as both tag
 * and back-stack entry name; popFragment later turns that name back into mCurrentVideoTab. The pop
 * event is heard only between onResume and onPause. Popping the last entry, from that event or
 * from back press, asks the user to confirm leaving. Confirming releases the cached CropContext
 * and finishes the activity.
 */
package xyz.fenverio.lolita.business.edit.video.presenter;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.android.widget.support.dialog.KwaiDialog;

import java.util.HashMap;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.EditVideoActivity;
import xyz.fenverio.lolita.business.edit.video.bean.EditVideoTab;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.CropTimeFragment;

public class EditVideoPageSwitcherPresenter extends BasePresenter<EditVideoActivity> {
    /**
     * Only CROP_TIME_LINE is mapped, so switching to any other tab finds no class.
     */
    private Map<EditVideoTab, Class<? extends BaseFragment>> mFragmentMap = new HashMap<>();
    private EditVideoPreviewPresenter mPreviewPresenter;
    /**
     * mCurrentVideoTab starts null, so the first switchTab call always proceeds.
     */
    private EditVideoTab mCurrentVideoTab, mInitTab;
    private IEventListener mStackRequestListener = (eventName, data) -> {
        return handleStackRequest(eventName, data);
    };

    public EditVideoPageSwitcherPresenter(EditVideoActivity activity, EditVideoTab initTab,
            EditVideoPreviewPresenter presenter) {
        super(activity);
        mPreviewPresenter = presenter;
        mInitTab = initTab;
    }

    private boolean handleStackRequest(String eventName, Object data) {
        switch (eventName) {
            case "EVENT_EDIT_VIDEO_POP":
                popFragment();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mFragmentMap.clear();
        mFragmentMap.put(EditVideoTab.CROP_TIME_LINE, CropTimeFragment.class);
        // mPreviewController is assigned in the preview presenter's onCreate before its open call,
        // so that onCreate must have run first; a failed open still leaves it non-null, and the
        // preview presenter finishes the activity itself.
        if (mPreviewPresenter.mPreviewController == null) {
            getAttachActivity().finish();
            return;
        }

        if (mInitTab != null) {
            switchTab(mInitTab);
        } else {
            switchTab(EditVideoTab.CROP_TIME_LINE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventPublish.register("EVENT_EDIT_VIDEO_POP", mStackRequestListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventPublish.unRegister("EVENT_EDIT_VIDEO_POP", mStackRequestListener);
    }

    private void switchTab(EditVideoTab videoTab) {
        // Switching to the tab already on top adds no duplicate fragment or back-stack entry.
        if (mCurrentVideoTab == videoTab) {
            return;
        }

        FragmentManager fragmentManager = ((BaseActivity) getContext()).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment fragment = fragmentManager.findFragmentByTag(videoTab.name());
        try {
            if (fragment == null) {
                // newInstance needs a public no-argument constructor; an unmapped tab gives a
                // NullPointerException here, which the catch below swallows, so nothing is added.
                fragment = mFragmentMap.get(videoTab).newInstance();
            }
            // The tag and the back-stack name are both videoTab.name(), which lets popFragment
            // rebuild the tab with EditVideoTab.valueOf.
            transaction.add(videoTab.mContainerId, fragment, videoTab.name());
            mCurrentVideoTab = videoTab;
            transaction.addToBackStack(mCurrentVideoTab.name());
            transaction.commit();
            // Runs the commit at once so the fragment is attached before switchTab returns.
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void popFragment() {
        FragmentManager fragmentManager = ((BaseActivity) getContext()).getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        // With more than one entry, pop and take the current tab from the new top entry; one entry
        // or none means this is the first screen, so the user is asked whether to leave.
        if (count > 1) {
            fragmentManager.popBackStackImmediate();
            FragmentManager.BackStackEntry backStackEntryAt = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
            if (backStackEntryAt != null) {
                mCurrentVideoTab = EditVideoTab.valueOf(backStackEntryAt.getName());
            }
        } else {
            EditVideoPageSwitcherPresenter presenter = this;
            new KwaiDialog.Builder(getContext())
                    .content(getString(R.string.dialog_edit_retain_user_content_text))
                    .positiveButton(getString(R.string.dialog_confirm_text_btn),
                            (dialog) -> presenter.onExitConfirmed(dialog))
                    .negativeButton(getString(R.string.dialog_cancel_text_btn),
                            (dialog) -> onExitCancelled(dialog)).show();
        }
    }

    private void onExitConfirmed(Dialog dialog) {
        dialog.dismiss();

        // This CropContext was cached by EditVideoPreviewPresenter; removing it after release
        // means no later reader of the key gets a released context.
        CropContext cropContext = (CropContext) CacheStorage.getInstance().get("CACHE_EDIT_SDK_CONTROLLER");
        if (cropContext != null) {
            cropContext.release();
            CacheStorage.getInstance().remove("CACHE_EDIT_SDK_CONTROLLER");
        }

        ((BaseActivity) getContext()).finish();
    }

    /**
     * Cancelling only closes the dialog, leaving the back stack and the activity as they were.
     */
    private static void onExitCancelled(Dialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        FragmentManager fragmentManager = ((BaseActivity) getContext()).getSupportFragmentManager();
        // The count is read after super.onBackPressed, and only one entry or none leads to the
        // exit dialog.
        int count = fragmentManager.getBackStackEntryCount();
        if (count <= 1) {
            popFragment();
        }
    }
}
