/*
 * Drives the single feed video player and the KwaiPlayerView currently showing it. play builds a
 * new KwaiPlayer for a video Feed, assigns this manager to the player's mListener and mInfoListener
 * fields, and hands the view to bindSurface, which restores the view's State and hooks up the seek
 * bar. The player's callbacks come back into the on… overrides here. Each one sets the view's
 * State, holds or drops keep-screen-on through KeepScreenOnManager, forwards the event to
 * listener, and sums play and loading intervals from SystemClock.elapsedRealtime. All of this
 * shares the singleton's mutable fields, and onVideoRelease resets them together.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.player;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.SeekBar;

import cn.xuhao.android.lib.ContextProvider;
import cn.xuhao.android.lib.utils.L;
import cn.xuhao.android.lib.utils.NetworkUtil;

import com.android.kwai.foundation.player.KwaiPlayer;
import com.android.kwai.foundation.player.KwaiPlayerTexture;
import com.android.kwai.foundation.player.PlayerListener;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.State;
import com.kwai.android.widget.support.toast.KwaiToast;
import com.kwai.video.ksvodplayerkit.KSVodPlayerBuilder;
import com.kwai.video.ksvodplayerkit.KSVodVideoContext;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.screen.KeepScreenOnManager;
import xyz.fenverio.lolita.framework.network.policy.NetworkPlayPolicy;
import xyz.fenverio.lolita.framework.data.DurationFormatter;
import xyz.fenverio.lolita.framework.data.ImageUrls;

/**
 * Feed 中唯一播放器的管理单例：负责播放、绑定 PlayerView 以及统计播放/加载时长
 */
public final class FeedPlayerManager implements SeekBar.OnSeekBarChangeListener, PlayerListener,
        KwaiPlayer.OnInfoListener {
    private static final FeedPlayerManager instance = new FeedPlayerManager();
    public KwaiPlayerView<KwaiPlayerTexture> playerView; // 当前显示player的view
    public Feed currentFeed; // 当前play的feed
    /**
     * Gets events after the view has been updated. Events dropped by isUnavailable are not
     * forwarded, but onPrepared and onVideoRelease always are, and onInfo never is.
     */
    public PlayerListener listener;
    // 累计播放/加载时长
    public long playTime = 0;
    public long loadingTime = 0;
    private KwaiPlayer player;
    /**
     * Bitmap taken from the texture in onPaused and onCompleted. updateViewState reuses it when a new view is
     * bound, and only after checking that it has not been recycled.
     */
    private Bitmap lastFrame;
    /**
     * 0 means no interval is open. accumulatePlayTime and onVideoRelease rely on that sentinel.
     */
    private long playStartTime = 0;
    private long loadingStartTime = 0;
    /**
     * false while the user drags the seek bar, so progress callbacks do not move the thumb under
     * the finger.
     */
    private boolean updateProgress = true;
    public boolean paused = false;
    public boolean muted = false;
    public boolean isAutoPlay = true;
    /**
     * Makes the non-Wi-Fi toast appear once for a run of consecutive mobile-data plays.
     */
    private boolean wifiToastShown = false;

    private FeedPlayerManager() {
    }

    public static FeedPlayerManager getInstance() {
        return instance;
    }

    public void play(Feed feed, KwaiPlayerView<KwaiPlayerTexture> newPlayerView,
            boolean autoRelease) {
        // The old player is released before any check, so a call that returns early on a null view
        // or a non-video feed still leaves no player.
        if (player != null) {
            // release previous player
            releasePlayer();
        }

        if (newPlayerView == null) {
            return;
        }

        // Compares the photo type with the ordinal of Feed.Photo.Type.VIDEO.
        if (feed.getPhoto().type != Feed.Photo.Type.VIDEO.ordinal()) {
            return;
        }

        L.i("PlayerManager", "play:" + feed.getPhoto().photoId + " called");
        this.currentFeed = feed;

        // Log params carry the photo id, the fixed source string and the wall-clock start time.
        // The builder also gets the CLICK enter type and the video's URL.
        KSVodVideoContext logParams = new KSVodVideoContext();
        logParams.videoId = feed.getPhoto().photoId;
        logParams.source = "slide_show";
        logParams.clickTime = System.currentTimeMillis();
        KwaiPlayer.Builder builder = new KwaiPlayer.Builder(newPlayerView.getContext(),
                feed.getPhoto().photoId);
        builder.vodBuilder.enterType = KSVodPlayerBuilder.VodPlayEnterType.CLICK;
        builder.vodBuilder.videoContext = logParams;
        player = builder.setVideoPath(
                        ImageUrls.toUri(feed.getPhoto().url)
                                .toString())
                .build();
        playerView = newPlayerView;
        // Both listener fields are set before player.prepare(), so callbacks raised from then on reach
        // this manager.
        player.mListener = this;
        bindSurface(newPlayerView, autoRelease);

        player.prepare();
        paused = false;


        // Example: three plays in a row on mobile data show one toast, and a play on Wi-Fi or
        // while offline resets the flag, so the next mobile-data play shows it again.
        if (!NetworkPlayPolicy.isWifiConnected() && NetworkUtil.isNetworkConnected(
                ContextProvider.getContext())) {

            if (!wifiToastShown) {
                KwaiToast.info(ContextProvider.getContext(),
                        R.string.toast_video_play_not_in_wifi).show();
            }

            wifiToastShown = true;
            return;
        } else {
            wifiToastShown = false;
        }


    }

    /**
     * Defaults autoRelease to true, so detaching the view releases the player.
     */
    public void play(Feed feed, KwaiPlayerView<KwaiPlayerTexture> newPlayerView) {
        play(feed, newPlayerView, true);
    }

    /**
     * Rebuilds the view's look from the player's status when a view is bound. The first matching
     * branch wins, in this order: isPaused(), isCompleted(), isError(), mLoading, the core's
     * isPlaying(), and then LOADING if isPlaying() is false. The cached frame is drawn where it is still usable, so the rebound view is not blank.
     */
    private void updateViewState(KwaiPlayerView openPlayerView) {
        if (player != null && openPlayerView != null) {
            if (player.isPaused()) {
                if (lastFrame != null && !lastFrame.isRecycled()) {
                    openPlayerView.loadLastFrameImg(lastFrame);
                }

                if (lastFrame != null && !lastFrame.isRecycled()) {
                    openPlayerView.setState(State.PAUSING);
                } else {
                    openPlayerView.setState(State.READY_TO_PLAY);
                }
            } else if (player.isCompleted()) {
                if (lastFrame != null && !lastFrame.isRecycled()) {
                    openPlayerView.loadLastFrameImg(lastFrame);
                }
                openPlayerView.setState(State.READY_TO_REPLAY);
            } else if (player.isError()) {
                openPlayerView.setState(State.READY_TO_RETRY);
            } else if (player.mLoading) {
                if (lastFrame != null && !lastFrame.isRecycled()) {
                    openPlayerView.loadLastFrameImg(lastFrame);
                }
                openPlayerView.setState(State.LOADING);
            } else if (player.mPlayerCore.isPlaying()) {
                openPlayerView.setState(State.READY_TO_PAUSE);
            } else if (!player.isPlaying()) {
                openPlayerView.setState(State.LOADING);
            }

            if (!player.isCompleted()) {
                // Example: a position of 30000 over a duration of 120000 gives 25. The seek bar
                // is left alone on the isCompleted() branch.
                openPlayerView
                        .seek((int) (player.mPlayerCore.getCurrentPosition() * 100.0f / player.mPlayerCore.getDuration()));
            }
        }
    }

    /**
     * Works with a null player: it only logs, skips keep-screen-on and the info listener, and still
     * passes null to the texture. playerView is assigned first, so acquire targets the new view.
     */
    public void bindSurface(KwaiPlayerView<KwaiPlayerTexture> newPlayerView,
            boolean autoRelease) {
        if (player != null) {
            L.i("PlayerManager", "bindNewSurface:" + player.mTag + " called");
        } else {
            L.i("PlayerManager", "bindNewSurface:null  called");
        }

        playerView = newPlayerView;
        if (player != null) {
            if (player.mPlayerCore.isPlaying()) {
                KeepScreenOnManager.getInstance().acquire(playerView);
            }

            player.mInfoListener = this;
        }

        if (newPlayerView != null) {
            newPlayerView.getTexture().setAspectRatio(3);
            newPlayerView.getTexture().attachPlayer(player);
            // Without autoRelease, any earlier detach listener on this view is replaced with null,
            // so detaching leaves the player alive.
            if (autoRelease) {
                newPlayerView.setOnDetachedListener(this::releasePlayer);
            } else {
                newPlayerView.setOnDetachedListener(null);
            }
            updateViewState(newPlayerView);
            bindSeekBar(newPlayerView);
        }
    }

    /**
     * Lets a caller keep the player after the current view detaches, for example while its view is
     * being swapped.
     */
    public void clearDetachedListener() {
        if (playerView == null) {
            return;
        }
        playerView.setOnDetachedListener(null);
    }

    private void bindSeekBar(KwaiPlayerView openPlayerView) {
        if (openPlayerView != null) {
            openPlayerView.setSeekBarChangeListener(this);
        }
    }

    /**
     * Needs both a player and a current feed. Mute is reapplied before player.start().
     */
    public boolean resume() {
        boolean isPlayed = player != null && currentFeed != null;

        if (isPlayed) {
            L.i("PlayerManager", "playCurrent:" + player.mTag + " called");
            setMuted(muted);
            player.start();
            paused = false;
        }

        return isPlayed;
    }

    /**
     * Seeks to 0 with the same seekTo(long) call used for drag seeks, rebinds the view, and then shows
     * LOADING unless isPlayerInactive holds. Unlike resume, it does not check currentFeed.
     */
    public boolean replayWithSurface(KwaiPlayerView<KwaiPlayerTexture> newPlayerView,
            boolean autoRelease) {

        boolean isPlayed = player != null;
        if (isPlayed) {
            L.i("PlayerManager",
                    "rePlayCurrent:" + player.mTag + " with newSurface called");
            setMuted(muted);
            player.start();
            player.seekTo(0L);
            bindSurface(newPlayerView, autoRelease);
            showLoadingState();
            paused = false;
        }

        return isPlayed;
    }

    /**
     * Same as replayWithSurface without the seek or the loading state, so playback continues from
     * its position on the new view.
     */
    public boolean resumeWithSurface(KwaiPlayerView<KwaiPlayerTexture> newPlayerView,
            boolean autoRelease) {
        boolean isPlayed = player != null;
        if (isPlayed) {
            L.i("PlayerManager",
                    "playCurrent:" + player.mTag + " with newSurface called");
            setMuted(muted);
            player.start();

            bindSurface(newPlayerView, autoRelease);
            paused = false;
        }

        return isPlayed;
    }

    /**
     * Passes 0.0f, 0.0f or 1.0f, 1.0f. The muted field is not written here, so callers must set it
     * for resume, f and the WithSurface methods to reapply the choice.
     */
    public void setMuted(boolean muted) {
        if (player != null) {
            if (muted) {
                player.mPlayerCore.setVolume(0.0f, 0.0f);
            } else {
                player.mPlayerCore.setVolume(1.0f, 1.0f);
            }
        }
    }

    /**
     * The flag is stored only when a player exists, and player.pause() is called whatever value is
     * passed.
     */
    public void pause(boolean paused) {
        if (player != null) {
            this.paused = paused;
            L.i("PlayerManager", "pause:" + player.mTag + " called");
            player.pause();
        }
    }

    /**
     * With no player it reports completed, and reports not playing, not running and not loading.
     */
    public boolean isCompleted() {
        if (player != null) {
            return player.isCompleted();
        } else {
            return true;
        }
    }

    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        } else {
            return false;
        }
    }

    public boolean isRunning() {
        if (player != null) {
            return player.mPlayerCore.isPlaying();
        } else {
            return false;
        }
    }


    public boolean isLoading() {
        if (player != null) {
            return player.mLoading;
        } else {
            return false;
        }
    }


    public String getCurrentPhotoId() {
        if (currentFeed != null) {
            return currentFeed.getPhoto().photoId;
        }

        return "";
    }

    /**
     * Only player is cleared here. playerView, currentFeed, lastFrame and the timers are reset in
     * onVideoRelease.
     */
    public void releasePlayer() {
        if (player != null) {
            L.i("PlayerManager", "releasePlayer:" + player.mTag + " called");
            player.release();
            player = null;
        }
    }


    /**
     * Keep-screen-on is taken before the availability check, so it happens even when the rest of
     * the event is dropped. Opens a play interval.
     */
    @Override
    public void onVideoStart(String photoId) {
        KeepScreenOnManager.getInstance().acquire(playerView);

        if (isUnavailable()) {
            return;
        }

        if (playerView != null) {
            L.i("PlayerManager", "onStart:" + photoId);
            playerView.setState(State.CLEAR);
        }

        if (listener != null) {
            listener.onVideoStart(photoId);
        }

        playStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onPaused(String photoId) {
        // Releases keep-screen-on, caches the current frame so the view shows a still image under
        // PAUSING, then closes the play interval.
        KeepScreenOnManager.getInstance().release(playerView);

        if (isUnavailable()) {
            return;
        }

        if (playerView != null) {
            L.i("PlayerManager", "onPause:" + photoId);
            lastFrame = playerView.getTexture().getBitmap();
            playerView.loadLastFrameImg(lastFrame);
            playerView.setState(State.PAUSING);

        }

        if (listener != null) {
            listener.onPaused(photoId);
        }

        accumulatePlayTime();
    }

    @Override
    public void onCompleted(String photoId) {
        // Same as onPaused, except the view ends in READY_TO_REPLAY.
        KeepScreenOnManager.getInstance().release(playerView);

        if (isUnavailable()) {
            return;
        }

        if (playerView != null) {
            L.i("PlayerManager", "onEnd:" + photoId);
            lastFrame = playerView.getTexture().getBitmap();
            playerView.loadLastFrameImg(lastFrame);
            playerView.setState(State.READY_TO_REPLAY);

        }

        if (listener != null) {
            listener.onCompleted(photoId);
        }

        accumulatePlayTime();
    }

    @Override
    public void onProgress(String photoId, long mediaPlayerTime,
            long mediaPlayerDuration) {

        if (isUnavailable()) {
            return;
        }

        // Skipped while dragging. Example: 45000 of 180000 ms gives 25 percent. listener still
        // gets every tick.
        if (playerView != null && updateProgress) {
            int percent =
                    (int) (mediaPlayerTime * 100.0f / mediaPlayerDuration);
            if (player != null) {
                L.i("PlayerManager", "onProgressChanged:" + player.mTag
                        + " ,position:" + mediaPlayerTime + " ,duration:"
                        + mediaPlayerDuration + " ,percent:" + percent
                        + ", " + player.mPlayerCore.isPlaying()
                );
            }
            playerView.seek(percent);
            playerView.changeCurrentPositionText(
                    DurationFormatter.format(mediaPlayerTime));
            playerView.changeTotalDurationText(
                    DurationFormatter.format(mediaPlayerDuration));
        }

        if (listener != null) {
            listener.onProgress(photoId, mediaPlayerTime, mediaPlayerDuration);
        }
    }

    @Override
    public void onError(String photoId, int msgType, int error) {

        KeepScreenOnManager.getInstance().release(playerView);

        if (isUnavailable()) {
            return;
        }

        if (playerView != null) {
            L.i("PlayerManager", "onError:" + photoId);

            // Stops playback: drops pending events and marks the state STOPED.
            if (player != null) {
                // 停止播放器
                player.stop();
            }
            playerView.setState(State.READY_TO_RETRY);

        }

        if (listener != null) {
            listener.onError(photoId, msgType, error);
        }

        accumulatePlayTime();
    }

    @Override
    public void onLoadingStart(String photoId) {

        if (isUnavailable()) {
            return;
        }

        if (playerView != null) {
            L.i("PlayerManager", "onLoadingStarted:" + photoId);

            playerView.setState(State.LOADING);
        }

        if (listener != null) {
            listener.onLoadingStart(photoId);
        }

        loadingStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onLoadingEnd(String photoId) {
        if (isUnavailable()) {
            return;
        }

        // After loading, the view shows PAUSING when isPlayerInactive holds and CLEAR otherwise,
        // so the overlay does not cover running video.
        if (playerView != null) {
            L.i("PlayerManager", "onLoadingEnd:" + photoId);

            if (player != null && isPlayerInactive(player)) {
                playerView.setState(State.PAUSING);
            } else {
                playerView.setState(State.CLEAR);
            }
        }

        if (listener != null) {
            listener.onLoadingEnd(photoId);
        }

        accumulateLoadingTime();
    }

    /**
     * true for a null player or any of the listed player flags. It gates every switch to LOADING
     * or READY_TO_PAUSE.
     */
    private static boolean isPlayerInactive(KwaiPlayer player) {
        return player == null || player.isPaused() || player.mLoading
                || player.isStopped() || player.isReleased() || player.isError() || player.isCompleted()
                ;
    }

    @Override
    public void onPrepared(String photoId) {
        if (player != null && !(player.mState == KwaiPlayer.State.STARTED)) {
            L.i("PlayerManager", "onPrepared:" + photoId);
            setMuted(muted);
            player.start();
        }

        if (listener != null) {
            listener.onPrepared(photoId);
        }
    }


    /**
     * Parsed as (player != null && player.isReleased()) || currentFeed == null, so a missing feed alone
     * drops events.
     */
    private boolean isUnavailable() {
        return player != null && player.isReleased() || currentFeed == null;
    }


    @Override
    public void onVideoRelease(String photoId) {
        // Closes any open intervals before calling listener, so listener can still read playTime,
        // loadingTime and currentFeed. It then resets the view and every field of the singleton.
        KeepScreenOnManager.getInstance().release(playerView);

        L.i("PlayerManager", "onReleased:" + photoId);
        if (playStartTime != 0) {
            accumulatePlayTime();
        }

        if (loadingStartTime != 0) {
            accumulateLoadingTime();
        }

        if (listener != null) {
            listener.onVideoRelease(photoId);
        }

        if (playerView != null) {
            playerView.setState(State.READY_TO_PLAY);
            playerView.setOnDetachedListener(null);
            playerView.loadLastFrameImg(null);
        }
        playerView = null;
        paused = false;
        player = null;
        currentFeed = null;
        lastFrame = null;
        playStartTime = 0;
        playTime = 0;
        loadingTime = 0;
        loadingStartTime = 0;
    }

    /**
     * Example: loadingStartTime 1000 and now 3500 add 2500 ms.
     */
    private void accumulateLoadingTime() {
        if (loadingStartTime == 0) {
            return;
        }

        loadingTime += SystemClock.elapsedRealtime() - loadingStartTime;
        loadingStartTime = 0;
    }

    /**
     * A second close with no new start adds nothing, because of the 0 sentinel.
     */
    private void accumulatePlayTime() {
        if (playStartTime == 0) {
            return;
        }

        playTime += SystemClock.elapsedRealtime() - playStartTime;
        playStartTime = 0;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Runs only while dragging, to preview the target time. Example: duration 200000 at
        // progress 40 gives 80000, multiplied in long before dividing.
        if (player != null && !updateProgress) {
            L.i("PlayerManager",
                    "onProgressChanged:" + player.mTag + " ,progress:"
                            + progress + " ,fromUser:" + fromUser);
            long duration = player.mPlayerCore.getDuration();
            long seekPosition = duration * progress / 100;
            playerView.changeCurrentPositionText(
                    DurationFormatter.format(seekPosition));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (player != null) {
            L.i("PlayerManager",
                    "onStartTrackingTouch:" + player.mTag);
        }
        // Stops progress callbacks from moving the thumb until the drag ends.
        updateProgress = false;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (player != null) {
            L.i("PlayerManager",
                    "onStopTrackingTouch:" + player.mTag);
            // Seeks to the percentage where the thumb was released and shows LOADING. Progress
            // updates resume even when there is no player.
            long duration = player.mPlayerCore.getDuration();
            long seekPosition = duration * seekBar.getProgress() / 100;
            player.seekTo(seekPosition);

            showLoadingState();
        }
        updateProgress = true;
    }

    private void showLoadingState() {
        // LOADING is shown only for an active player, so completed, errored or other inactive
        // views keep their overlay.
        if (playerView != null && !isPlayerInactive(player)) {
            playerView.setState(State.LOADING);
        }
    }

    @Override
    public void onInfo(int type, int value) {
        // 10003: seek 之后开始渲染画面
        if (type == 10003) {
            if (playerView == null || player == null) {
                return;
            }
            // Replaces the LOADING set after a seek with READY_TO_PAUSE. Views already in
            // READY_TO_PAUSE or CLEAR, and inactive players, are left unchanged.
            State state = playerView.getState();

            if (state == State.READY_TO_PAUSE || state == State.CLEAR) {
                return;
            }

            L.i("PlayerManager",
                    "onVideoRenderingStartAfterSeek:" + player.mTag + ", "
                            + state
            );
            if (!isPlayerInactive(player)) {
                playerView.setState(State.READY_TO_PAUSE);
            }
        }
    }
}
