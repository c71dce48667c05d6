/*
 * Drives the cover confirm bar. It sets the bar's centre title and, on each preview event, stores
 * the latest CoverSelection path and offset in static fields where other code can read them.
 * publishEditVideoPop fires the event that makes EditCoverActivity finish.
 */
package xyz.fenverio.lolita.business.edit.video.panels.cover.presenter;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.bean.CoverSelection;
import xyz.fenverio.lolita.business.edit.video.panels.cover.viewproxy.SelectCoverBottomBarViewProxy;

public class SelectCoverBottomBarPresenter extends BasePresenter<SelectCoverBottomBarViewProxy> {
    /**
     * These fields are static, so the last selection outlives the presenter. Null and
     * Float.MIN_VALUE mean that nothing has been picked.
     */
    public static String coverPath;
    public static float offsetX = Float.MIN_VALUE;
    private IEventListener mDragSelectPreviewPhotoListener = (event, data) -> {
        CoverSelection coverBean = (CoverSelection) data;
        coverPath = coverBean.coverPath;
        offsetX = coverBean.offsetX;
        return false;
    };

    public SelectCoverBottomBarPresenter(SelectCoverBottomBarViewProxy viewProxy) {
        super(viewProxy);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Cleared on each create so that a choice from an earlier screen is not reported as the
        // new one.
        coverPath = null;
        offsetX = Float.MIN_VALUE;
        mView.mEditBottomBarAdapter.setCenterTextStr(getString(R.string.upload_select_cover));
        EventPublish.register("EVENT_COVER_SET_PREVIEW", mDragSelectPreviewPhotoListener);
    }

    public static void publishEditVideoPop() {
        EventPublish.publish("EVENT_EDIT_VIDEO_POP");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_COVER_SET_PREVIEW", mDragSelectPreviewPhotoListener);
    }
}
