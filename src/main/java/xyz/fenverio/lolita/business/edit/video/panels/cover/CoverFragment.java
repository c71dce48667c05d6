/*
 * Hosts the cover-selection screen by building three view-proxy and presenter pairs: a cover
 * preview, a draggable frame strip and a bottom confirm bar. parseBundle copies the cover path and
 * drag offset from the fragment arguments into fields, and initObjects passes those fields to the
 * preview and strip presenters. The fields hold the values from the arguments only if parseBundle
 * has already run when initObjects is called. Otherwise the presenters receive a null path and the
 * offset sentinel.
 */
package xyz.fenverio.lolita.business.edit.video.panels.cover;

import android.os.Bundle;

import cn.xuhao.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.panels.cover.presenter.DragSelectorPresenter;
import xyz.fenverio.lolita.business.edit.video.panels.cover.presenter.PreviewCoverPresenter;
import xyz.fenverio.lolita.business.edit.video.panels.cover.presenter.SelectCoverBottomBarPresenter;
import xyz.fenverio.lolita.business.edit.video.panels.cover.viewproxy.DragSelectorViewProxy;
import xyz.fenverio.lolita.business.edit.video.panels.cover.viewproxy.PreviewCoverViewProxy;
import xyz.fenverio.lolita.business.edit.video.panels.cover.viewproxy.SelectCoverBottomBarViewProxy;

public final class CoverFragment extends BaseFragment {
    private String coverPath;
    /**
     * Float.MIN_VALUE marks "no earlier drag offset". DragSelectorPresenter skips restoring the
     * drag position when it receives this value.
     */
    private float offsetX = Float.MIN_VALUE;

    @Override
    public int getLayoutResId() {
        return R.layout.edit_video_cover_fragment;
    }

    @Override
    public void initObjects() {
        super.initObjects();
        PreviewCoverViewProxy previewCoverViewProxy = new PreviewCoverViewProxy(this,
                R.id.cover_drag_preview);
        new PreviewCoverPresenter(
                previewCoverViewProxy, coverPath);

        DragSelectorViewProxy selectorViewProxy = new DragSelectorViewProxy(this,
                R.id.cover_drag_select_container);
        new DragSelectorPresenter(
                selectorViewProxy, coverPath, offsetX);

        SelectCoverBottomBarViewProxy selectCoverBottomBarViewProxy =
                new SelectCoverBottomBarViewProxy(this, R.id.cover_select_confirm_view);
        new SelectCoverBottomBarPresenter(selectCoverBottomBarViewProxy);
    }

    @Override
    public void parseBundle(Bundle bundle) {
        if (bundle != null) {
            coverPath = bundle.getString("EXTRA_COVER_PATH");
            // A missing key falls back to the same sentinel, which matches the field default, so
            // both paths mean "no offset".
            offsetX = bundle.getFloat("EXTRA_OFFSET_X",
                    Float.MIN_VALUE);
        }
    }
}
