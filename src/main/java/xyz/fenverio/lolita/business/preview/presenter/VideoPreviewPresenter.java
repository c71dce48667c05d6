/*
 * Plays a local video in the preview screen and keeps the player in step with the host lifecycle.
 * onCreate builds and prepares the player and attaches it to the view's texture. Its listener
 * starts playback once prepared, sizes the view to the video, and sets the view's state on pause,
 * start and completion. onStop and onStart pause and resume only playback that was running, and
 * onDestroy releases the player; all three rely on onCreate having built it.
 */
package xyz.fenverio.lolita.business.preview.presenter;

import android.view.ViewGroup;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.player.KwaiPlayer;
import com.android.kwai.foundation.player.PlayerListener;
import com.kwai.android.widget.support.playerview.State;

import xyz.fenverio.lolita.business.preview.viewproxy.VideoPreviewViewProxy;
import xyz.fenverio.lolita.framework.data.config.AppConfig;

public class VideoPreviewPresenter extends BasePresenter<VideoPreviewViewProxy> {
    public KwaiPlayer mPlayer;
    private final String mVideoPath;
    /**
     * Set only when onStop paused running playback, so onStart resumes just that case and not a
     * pause made through pausePlayback.
     */
    private boolean mPausedBySystem;

    public VideoPreviewPresenter(VideoPreviewViewProxy view, String videoPath) {
        super(view);
        mVideoPath = videoPath;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BaseActivity context = getAttachActivity();
        if (context == null) {
            throw new IllegalStateException("presenter 尚未 attach 到 activity 中");
        }

        mPlayer = new KwaiPlayer.Builder(context, mVideoPath)
                .setVideoPath(mVideoPath)
                .build();
        // Playback does not begin here; onPrepared starts it once preparation completes.
        mPlayer.prepare();
        VideoPreviewViewProxy view = getView();
        view.mPlayerView.getTexture().setAspectRatio(3);
        view.mPlayerView.getTexture().attachPlayer(mPlayer);
        mPlayer.mListener = new PlayerListener() {
            @Override
            public final void onPrepared(String dataSource) {
                mPlayer.start();
                // The video size is read after start, once the player is prepared, and is handed
                // to resizePlayerView.
                int videoWidth = mPlayer.mPlayerCore.getMediaPlayer().getVideoWidth();
                int videoHeight = mPlayer.mPlayerCore.getMediaPlayer().getVideoHeight();
                resizePlayerView(videoWidth, videoHeight);
            }

            @Override
            public final void onPaused(String dataSource) {
                getView().mPlayerView.setState(State.PAUSING);
                // Pause and completion both keep the last frame on screen and differ only in the
                // state set.
                getView().showLastFrame();
            }

            @Override
            public final void onVideoStart(String dataSource) {
                getView().mPlayerView.setState(State.CLEAR);
            }

            @Override
            public final void onCompleted(String dataSource) {
                getView().mPlayerView.setState(State.READY_TO_REPLAY);
                getView().showLastFrame();
            }
        };
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPlayer.mPlayerCore.isPlaying()) {
            mPlayer.pause();
            mPausedBySystem = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPausedBySystem) {
            mPlayer.start();
            mPausedBySystem = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPlayer.release();
        // Clearing the listener after release drops the player's reference to this presenter's
        // callbacks.
        mPlayer.mListener = null;
    }

    public final void pausePlayback() {
        // Unlike the lifecycle methods this checks for null, so it can be called before onCreate.
        if (mPlayer != null)
            mPlayer.pause();
    }

    // Fits the player view to the screen width, keeping the video's aspect ratio
    private void resizePlayerView(int videoWidth, int videoHeight) {
        // Zero or unknown dimensions leave the layout unchanged. Example: a 1920x1080 video on a
        // 1080-pixel screen gets height 1080/1920*1080 = 607.5, cut to 607.
        if (videoWidth > 0 && videoHeight > 0) {
            int screenWidth = AppConfig.getScreenSize()[0];
            VideoPreviewViewProxy view = mView;
            ViewGroup.LayoutParams layoutParams = view.mPlayerView.getLayoutParams();
            layoutParams.width = screenWidth;
            layoutParams.height = (int) (screenWidth * 1.0F / videoWidth * videoHeight);
            view.mPlayerView.setLayoutParams(layoutParams);
        }
    }
}
