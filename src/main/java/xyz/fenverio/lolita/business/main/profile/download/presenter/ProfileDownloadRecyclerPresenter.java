/*
 * Presenter for the download list. Once storage permissions are granted, it loads the downloading
 * and finished entries from DownloadManager and pushes them into the adapter through a diff. It
 * also tells the empty-state presenter whether anything is shown. Loads start from onCreate, from
 * the DownloadManager listener, from EVENT_PROFILE_REFRESH and when the fragment becomes visible
 * again. The methods at the end act on single items, pausing or resuming a task or offering a
 * delete option.
 */
package xyz.fenverio.lolita.business.main.profile.download.presenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.view.View;

import cn.xuhao.android.lib.activity.permisstion.AuthorizationInfo;
import cn.xuhao.android.lib.activity.permisstion.callback.SimplePermissionCallback;
import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.utils.L;

import com.kwai.android.foundation.concurrent.TaskExecutor;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.profile.download.adapter.ProfileDownloadRecycleAdapter;
import xyz.fenverio.lolita.business.main.profile.download.model.DownloadQuery;
import xyz.fenverio.lolita.business.main.profile.download.viewproxy.ProfileDownloadRecyclerViewProxy;
import xyz.fenverio.lolita.framework.base.PermissionDialogHelper;
import xyz.fenverio.lolita.framework.image.download.DownloadManager;
import xyz.fenverio.lolita.framework.image.download.DownloadState;
import xyz.fenverio.lolita.framework.widge.dialog.MoreDialog;

public class ProfileDownloadRecyclerPresenter extends BasePresenter<ProfileDownloadRecyclerViewProxy>
        implements IEventListener {

    private ProfileDownloadRecycleAdapter mAdapter;

    /**
     * Set while a permission request is in flight; a loadData call that arrives then is dropped,
     * not queued, and only a later trigger reloads.
     */
    private volatile boolean isRequestingPermission = false;

    private final Runnable mDownloadListener = this::loadData;

    public ProfileDownloadRecyclerPresenter(ProfileDownloadRecyclerViewProxy proxy) {
        super(proxy);
    }

    @Override
    public void onCreate() {
        L.d("ProfileDownloadRecycler", "ProfileDownloadRecyclerPresenter onCreate() called");
        super.onCreate();

        L.d("DownloadRecyclerViewProxy", "getDownloadRecycleAdapter() called");
        // mAdapter must be set before the first loadData, because updateAdapter reads its current
        // item list.
        mAdapter = mView.mProfileDownloadRecycleAdapter;
        EventPublish.register("EVENT_PROFILE_REFRESH", this);

        DownloadManager.addListener(mDownloadListener);
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DownloadManager.removeListener(mDownloadListener);
        EventPublish.unRegister("EVENT_PROFILE_REFRESH", this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        L.d("ProfileDownloadRecycler", "onHiddenChanged() called with: hidden = [" + hidden + "]");
        super.onHiddenChanged(hidden);
        // While the fragment is hidden it gets no refresh events, though the DownloadManager
        // listener stays registered; showing it again reloads to pick up anything missed.
        if (hidden) {
            EventPublish.unRegister("EVENT_PROFILE_REFRESH", this);
        } else {
            EventPublish.register("EVENT_PROFILE_REFRESH", this);
            loadData();
        }
    }

    /**
     * 初始化数据
     */
    private void loadData() {
        L.d("ProfileDownloadRecycler", "initData() called");
        if (isRequestingPermission) {
            return;
        }
        isRequestingPermission = true;
        requestPermission(new SimplePermissionCallback() {
            @Override
            public void onPermissionResult(List<AuthorizationInfo> authorizationInfoList) {
                // The flag is cleared before the grant check, so after a refusal the next trigger
                // asks for permission again.
                isRequestingPermission = false;
                if (isAllGranted(authorizationInfoList)) {
                    // queryDownloads is handed to a_2.b, and its result comes back through
                    // mView.post before the adapter is touched.
                    TaskExecutor.execute(this::queryDownloads);
                } else {
                    new PermissionDialogHelper(getAttachActivity())
                            .showRefuseDialog(this, authorizationInfoList,
                                    getString(R.string.dialog_create_permission_refuse));
                }
            }

            private void queryDownloads() {
                final List items = new ArrayList<>();
                // Downloading entries come first and finished ones after them, and the diff keeps
                // that order.
                DownloadManager.getDownloadingList().forEach(t -> items.add(new DownloadQuery.TaskItem(t)));
                DownloadManager.getFinishedList().forEach(t -> items.add(new DownloadQuery.TaskItem(t)));
                // Skips the update when the fragment is gone or no longer added, so no view work
                // is posted after it leaves.
                if (getAttachFragment() != null && getAttachFragment().isAdded()) {
                    mView.post(() -> updateAdapter(items));
                }
            }

            // 设置Adapter或者刷新RecyclerView
            private void updateAdapter(List items) {
                L.d("ProfileDownloadRecycler", "updateAdapter() called with: items = [" + items + "]");
                if (items.isEmpty()) {
                    EventPublish.publish("EVENT_PROFILE_DOWNLOAD_NO_DATA_VISIBLE");
                } else {
                    EventPublish.publish("EVENT_PROFILE_DOWNLOAD_NO_DATA_GONE");
                }
                L.d("DownloadRecyclerViewProxy", "setAdapterIfNotSet() called");
                // The adapter is attached on the first update, not in onCreate.
                if (mView.mView.getAdapter() == null) {
                    mView.mView.setAdapter(mView.mProfileDownloadRecycleAdapter);
                }

                // This is measured before the diff changes the adapter's list: going from 3 items
                // to 4 scrolls to the top, while going from 4 to 4 with changed states keeps the
                // scroll position.
                boolean isScrollToTop = items.size() > mAdapter.getInnerItemDataList().size();
                KwaiDiffUtil.Instance.newIns()
                        .calculateDiffInnerItemAndUpdate(mAdapter, items)
                        .dispatchUpdatesToAdapter();
                if (isScrollToTop) {
                    mView.getAndroidView().scrollToPosition(0);
                }
            }

        }, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @SuppressLint("MissingPermission")
    public static void toggleDownload(DownloadQuery.TaskItem downloadItem) {
        // Paused or failed tasks resume and running ones pause; any other state is left alone.
        if (downloadItem.state == DownloadState.Paused || downloadItem.state == DownloadState.Failure) {
            DownloadManager.resume(downloadItem.task);
        } else if (downloadItem.state == DownloadState.Downloading) {
            DownloadManager.pause(downloadItem.task);
        }
    }

    @SuppressLint("MissingPermission")
    public final void showMoreDialog(DownloadQuery downloadItem) {
        // Title rows get no menu; getAttachActivity must be non-null, or requireNonNull throws.
        if (downloadItem instanceof DownloadQuery.TitleItem) {
            return;
        }
        MoreDialog moreDialog = new MoreDialog();
        moreDialog.addItem(getString(R.string.dialog_more_delete_text));
        // The dialog has a single entry, so a click deletes the item whatever its position.
        moreDialog.onItemClickListener = (view, position) ->
                deleteItem(moreDialog, downloadItem, view, position);
        moreDialog.show(Objects.requireNonNull(getAttachActivity())
                .getSupportFragmentManager(), "more_dialog");
    }

    private static void deleteItem(MoreDialog moreDialog, DownloadQuery query,
                                   View view, int position) {
        moreDialog.dismissAllowingStateLoss();
        // No reload starts here; the list changes only when one of loadData's triggers fires.
        DownloadManager.delete(query);
    }

    @Override
    public boolean onEvent(String category, Object parameter) {
        switch (category) {
            case "EVENT_PROFILE_REFRESH":
                loadData();
                break;
            default:
                break;
        }
        // Returns false even for EVENT_PROFILE_REFRESH, while the no-data presenter returns true.
        return false;
    }
}
