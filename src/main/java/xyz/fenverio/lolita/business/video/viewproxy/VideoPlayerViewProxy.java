/* The full-screen player view; its gestures go to VideoPlayerPresenter. */
package xyz.fenverio.lolita.business.video.viewproxy;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.android.kwai.foundation.player.KwaiPlayerTexture;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;

import xyz.fenverio.lolita.business.video.presenter.VideoPlayerPresenter;

public class VideoPlayerViewProxy extends ViewProxy<VideoPlayerPresenter, KwaiPlayerView<KwaiPlayerTexture>> {

    public VideoPlayerViewProxy(BaseActivity activity, int viewId) {
        super(activity, viewId);
    }

    @Override
    public void initObjects() {
        // The view gets a fresh KwaiPlayerTexture and is fixed in full-screen mode before any
        // listener is set.
        mView.setTexture(new KwaiPlayerTexture(getContext()));
        mView.setScreenMode(KwaiPlayerView.ScreenMode.FULL_SCREEN);
    }

    @Override
    public void setListener() {
        // The presenter itself is the gesture listener, so gestures on the player are handled
        // there.
        mView.setGestureHappenedListener(mPresenter);
    }
}
