/*
 * Header item that shows a still image in a KwaiImageView and keeps the base proxy's no-op offset
 * handling.
 */
package xyz.fenverio.lolita.business.detail.viewproxy;

import cn.xuhao.android.lib.activity.BaseActivity;

import com.kwai.android.image.KwaiImageView;

import xyz.fenverio.lolita.business.detail.presenter.DetailHeaderImgPresenter;

public class DetailHeaderImgViewProxy extends BaseDetailHeaderItemViewProxy<DetailHeaderImgPresenter, KwaiImageView> {
    public DetailHeaderImgViewProxy(BaseActivity activity, int layoutId) {
        super(activity, layoutId);
    }
}
