/*
 * Wires the player view of the video preview layout to VideoPreviewPresenter. findViews looks up
 * the player view. initObjects turns off texture-area scaling and installs a supplier that
 * replaces the built-in control resources. setListener maps player gestures to presenter calls:
 * play, replay, pause and a plain screen tap drive the presenter's player, while mode change and
 * retry are ignored.
 */
package xyz.fenverio.lolita.business.preview.viewproxy;

import android.view.View;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.android.kwai.foundation.player.KwaiPlayerTexture;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.SimpleGestureHappenedAdapter;
import com.kwai.android.widget.support.playerview.supplier.DefaultWidgetResourceSupplier;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.preview.presenter.VideoPreviewPresenter;

public class VideoPreviewViewProxy extends ViewProxy<VideoPreviewPresenter, View> {

    /**
     * Null until findViews runs; initObjects, setListener and showLastFrame all dereference it.
     */
    public KwaiPlayerView<KwaiPlayerTexture> mPlayerView;

    // 不使用播放器自带的控件资源
    static final class NoResWidgetSupplier extends DefaultWidgetResourceSupplier {

        /**
         * Private, yet the enclosing class can still construct it in initObjects.
         */
        private NoResWidgetSupplier() {

        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public final int getLoadingResId() {
            return -1;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public final int getVideoBottomProgressBarResId() {
            return -1;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public final int getSeekBarResId() {
            return -1;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public final int getVideoBottomBarContainerResId() {
            return -1;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public final int getTotalTimeResId() {
            return -1;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public final int getTotalTimeInPlayBtnResIdd() {
            return -1;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        public final int getChangeModeBtnResId() {
            return -1;
        }
    }

    public VideoPreviewViewProxy(BaseActivity activity, int containerId) {
        super(activity, containerId);
    }

    @Override
    public void findViews() {
        super.findViews();

        // Only the KwaiPlayerView class is checked at runtime, not the texture type parameter, so
        // the layout's view must really use a KwaiPlayerTexture for getTexture to work later.
        mPlayerView = (KwaiPlayerView<KwaiPlayerTexture>) findViewById(R.id.preview_video_player_view);
    }

    @Override
    public void initObjects() {
        super.initObjects();

        mPlayerView.setEnableScaleTextureArea(false);
        mPlayerView.setWidgetResourceSupplier(new NoResWidgetSupplier());

    }


    public final void showLastFrame() {
        // Takes the texture's current bitmap and hands it to the player view as its last-frame
        // image.
        mPlayerView.loadLastFrameImg(mPlayerView.getTexture().getBitmap());
    }

    @Override
    public void setListener() {
        super.setListener();

        mPlayerView.setGestureHappenedListener(new SimpleGestureHappenedAdapter() {
            @Override
            public final void onChangeModeClick(KwaiPlayerView.ScreenMode mode) {

            }

            @Override
            public final void onPlayClick() {
                // Play calls the presenter's player directly, while pause goes through the
                // presenter's pausePlayback().
                mPresenter.mPlayer.start();
            }

            @Override
            public final void onPauseClick() {
                mPresenter.pausePlayback();
            }

            @Override
            public final void onReplayClick() {
                VideoPreviewPresenter presenter = mPresenter;
                // Seeks to the start before starting, so a replay begins from 0 rather than from
                // where playback stopped.
                presenter.mPlayer.seekTo(0L);
                presenter.mPlayer.start();
            }

            @Override
            public final void onRetryClick() {

            }

            @Override
            public final void onJustClickClearScreen() {
                // A plain tap on the player pauses through the same presenter path as the pause
                // button.
                mPresenter.pausePlayback();
            }
        });
    }
}
