/*
 * Binds the preview-cover presenter to a KwaiImageView inflated from the given layout, adding
 * nothing to the base ViewProxy.
 */
package xyz.fenverio.lolita.business.edit.video.panels.cover.viewproxy;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.kwai.android.image.KwaiImageView;

import xyz.fenverio.lolita.business.edit.video.panels.cover.presenter.PreviewCoverPresenter;

public class PreviewCoverViewProxy extends ViewProxy<PreviewCoverPresenter, KwaiImageView> {

    public PreviewCoverViewProxy(BaseFragment baseFragment, int layout) {
        super(baseFragment, layout);
    }

}
