/*
 * Presenter for the top bar view proxy; it adds nothing beyond BasePresenter and is stored by
 * VideoPlayerPresenter.
 */
package xyz.fenverio.lolita.business.video.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.video.viewproxy.VideoPlayerTopBarViewProxy;

public class VideoPlayerTopBarPresenter extends BasePresenter<VideoPlayerTopBarViewProxy> {

    public VideoPlayerTopBarPresenter(VideoPlayerTopBarViewProxy viewProxy) {
        super(viewProxy);
    }
}
