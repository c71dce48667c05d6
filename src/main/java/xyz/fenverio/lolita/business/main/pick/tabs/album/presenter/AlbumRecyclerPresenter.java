/*
 * Feeds photo lists into the album grid. It listens for EVENT_ALBUM_PHOTOS_LOAD_DONE, diffs each
 * list into the adapter and scrolls to the top. In multiple-select mode, if something is already
 * selected, it shades the unselected items first. mSelectedCount is public and is changed by the
 * adapter's click handling. isHidden tracks fragment visibility so that page show and hide are
 * logged only while the tab is visible.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.album.presenter;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.UnConsumedEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.event.KwaiEvent;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.List;

import xyz.fenverio.lolita.business.main.pick.logging.PickLogger;
import xyz.fenverio.lolita.business.main.pick.tabs.album.viewproxy.AlbumRecyclerViewProxy;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotoItemBean;
import xyz.fenverio.lolita.business.main.pick.view.SelectItemView;

public class AlbumRecyclerPresenter extends BasePresenter<AlbumRecyclerViewProxy> {

    /**
     * Changed only in onHiddenChanged; it keeps resume, pause and destroy from logging for a
     * hidden tab.
     */
    private boolean isHidden;

    private boolean mHideLogged;

    /**
     * Raised and lowered by AlbumRecyclerAdapter taps; this class only reads it.
     */
    public int mSelectedCount = 0;

    public boolean isMultipleSelect;

    private UnConsumedEventListener<List<PickPhotoItemBean>> mAlbumPhotosLoadListener = new UnConsumedEventListener<List<PickPhotoItemBean>>() {
        @Override
        public void onUnconsumedEvent(String key, List<PickPhotoItemBean> value) {
            if (isMultipleSelect) {
                // With a selection already made, the unselected items of an incoming list are
                // shaded so they follow the same tap rules as the current list.
                if (mSelectedCount > 0) {
                    for (PickPhotoItemBean itemBean : value) {
                        if (!itemBean.getState().equals(SelectItemView.STATE.SELECTED)) {
                            itemBean.setState(SelectItemView.STATE.UNSELECTED_WITH_SHADOW);
                        }
                    }
                }
            }
            // Applies only the differences between the adapter's items and the new list instead of
            // resetting it.
            KwaiDiffUtil.Instance.newIns()
                    .calculateDiffInnerItemAndUpdate(mView.mRecyclerAdapter, value)
                    .dispatchUpdatesToAdapter();
            // Every new list, such as a switch to another folder, starts at the top.
            mView.mView.scrollToPosition(0);
        }
    };

    public AlbumRecyclerPresenter(AlbumRecyclerViewProxy view, boolean multipleSelect) {
        super(view);
        this.isMultipleSelect = multipleSelect;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        EventPublish.register("EVENT_ALBUM_PHOTOS_LOAD_DONE", mAlbumPhotosLoadListener);
        PickLogger.logPickPageShow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_ALBUM_PHOTOS_LOAD_DONE", mAlbumPhotosLoadListener);

        if (!isHidden && !mHideLogged) {
            PickLogger.logPickPageHide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mHideLogged = false;
        if (!isHidden) {
            // The show event is logged only when the tab is visible.
            KwaiEvent.getIns().legacy().showEvent().action(3).status(1).urlPackagePage(30226).log();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped while hidden, because onHiddenChanged has already logged the hide.
        if (!isHidden) {
            PickLogger.logPickPageHide();
            mHideLogged = true;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        if (isHidden) {
            PickLogger.logPickPageHide();
        } else {
            PickLogger.logPickPageShow();
        }
    }
}
