/*
 * Drives one video item on the detail page. onCreate sizes the player view to the photo's aspect
 * ratio. If the FeedPlayerManager singleton already holds this photo, the view is reattached to
 * that session; if not, the session is released. Play, pause, replay and full-screen gestures call
 * into that singleton and log click events built by VideoEventLogger. Starting or replaying
 * playback makes this presenter's PlayerEventAdapter the manager's listener, so completion and
 * release callbacks are logged with this presenter's tab id.
 */
package xyz.fenverio.lolita.business.video.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.player.KwaiPlayerTexture;
import com.android.kwai.foundation.player.PlayerEventAdapter;
import com.kuaishou.protobuf.log.event.model.nano.ClientEvent.UrlPackage;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.State;
import com.kwai.android.widget.support.playerview.controller.IWidgetViewController;

import java.util.Locale;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.player.FeedPlayerManager;
import xyz.fenverio.lolita.business.main.home.feed.base.event.ItemPosition;
import xyz.fenverio.lolita.business.main.home.feed.base.stats.listener.CoverLoadListener;
import xyz.fenverio.lolita.business.main.home.feed.base.stats.listener.FeedRequestListener;
import xyz.fenverio.lolita.business.video.eventlog.VideoEventLogger;
import xyz.fenverio.lolita.business.video.viewproxy.VideoPlayerViewProxy;
import xyz.fenverio.lolita.framework.data.DurationFormatter;
import xyz.fenverio.lolita.framework.data.ImageUrls;

public class VideoPlayerPresenter extends BasePresenter<VideoPlayerViewProxy> implements IWidgetViewController.OnGestureHappenedListener {
    private Feed mFeed;
    /**
     * Sent as tab_id in the params of every event this presenter logs, including the adapter's
     * callbacks.
     */
    private int mTabId;
    /**
     * Width divided by height of the photo, set in onCreate.
     */
    private float mRealRatio;
    /**
     * Index wrapped in the ItemPosition that is handed to both cover load listeners.
     */
    private int mInnerItemPosition;
    public VideoPlayerTopBarPresenter mTopBarPresenter;

    /**
     * Listener installed on the shared player. Its callbacks read the feed from the manager
     * instead of mFeed, so they describe the feed that is actually loaded there.
     */
    private PlayerEventAdapter mVideoPlayerEventAdapter = new PlayerEventAdapter() {

        @Override
        public final void onCompleted(String tag) {
            Feed currentFeedInPlayer = FeedPlayerManager.getInstance().currentFeed;
            // Nothing is logged when the manager holds no feed.
            if (currentFeedInPlayer != null) {
                int currentTabId = mTabId;
                KwaiEvent.getIns()
                        .legacy()
                        .showEvent()
                        .elementPackageName("play_completed_show")
                        .elementPackageType(1)
                        .elementPackageAction2("VIDEO_FINISH")
                        .urlPackagePage(30180)
                        .urlPackageParams(VideoEventLogger.buildUrlParams(currentFeedInPlayer, currentTabId))
                        .contentPackage(VideoEventLogger.buildContentPackage(currentFeedInPlayer))
                        .log();
            }
        }

        @Override
        public final void onVideoRelease(String tag) {
            Feed currentFeedInPlayer = FeedPlayerManager.getInstance().currentFeed;
            KwaiPlayerView<KwaiPlayerTexture> playView = FeedPlayerManager.getInstance().playerView;
            // After release the view goes back to READY_TO_PLAY; a null view is skipped.
            if (playView != null) {
                playView.setState(State.READY_TO_PLAY);
            }
            if (currentFeedInPlayer == null) {
                return;
            }
            long playDuration = FeedPlayerManager.getInstance().playTime;
            long loadingDuration = FeedPlayerManager.getInstance().loadingTime;
            L.i("onVideoRelease",
                    "feed:" + currentFeedInPlayer.getPhoto().photoId
                            + " " + "playDuration:" + playDuration
                            + " " + "loadingDuration:" + loadingDuration
                            + " " + "duration:" + currentFeedInPlayer.getPhoto().duration
            );

            int currentTabId = mTabId;
            UrlPackage url_package = new UrlPackage();
            url_package.category = 4;
            url_package.page = 30180;
            // Locale.ENGLISH keeps the %d digits of the tab id in ASCII whatever the device locale
            // is.
            url_package.url = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", currentTabId);
            url_package.params = VideoEventLogger.buildUrlParams(currentFeedInPlayer, currentTabId);
            // Duration stays 0 when the photo's duration string is null or not a whole number, so
            // the stats event is still sent. For example, "12.5" fails Long.parseLong and logs 0.
            long duration = 0;
            try {
                duration = Long.parseLong(currentFeedInPlayer.getPhoto().duration);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Buffer and played durations are the manager's counters, read above before the event
            // is built.
            KwaiEvent.getIns().legacy().videoStatEvent()
                    .mediaType(1)
                    .duration(duration)
                    .bufferDuration(loadingDuration)
                    .playedDuration(playDuration)
                    .playUrl(ImageUrls.toUri(currentFeedInPlayer.getPhoto().url).toString())
                    .sPhotoId(currentFeedInPlayer.getPhoto().photoId)
                    .urlPackage(url_package)
                    .log();
        }
    };

    public VideoPlayerPresenter(VideoPlayerViewProxy viewProxy, Feed feed, int tabId, int innerItemPosition,
                                VideoPlayerTopBarPresenter mVideoPlayerTopBarPresenter) {
        super(viewProxy);
        this.mFeed = feed;
        this.mTabId = tabId;
        this.mInnerItemPosition = innerItemPosition;
        this.mTopBarPresenter = mVideoPlayerTopBarPresenter;
    }

    @Override public void onCreate() {
        super.onCreate();

        // The float cast avoids integer division. A 720x1280 photo gives 0.5625 instead of 0, and
        // the cover is then loaded with 1/0.5625 ≈ 1.78. A height of 0 gives Infinity, or NaN when
        // the width is also 0.
        this.mRealRatio = (float) mFeed.getPhoto().width / mFeed.getPhoto().height;
        this.mView.mView.setTextureAreaFitRatio(mRealRatio);
        this.mView.mView.setEnableScaleTextureArea(true);
        KwaiPlayerView playerView = (KwaiPlayerView) mView.getAndroidView();
        Feed.Photo photoInfo = mFeed.getPhoto();

        ItemPosition itemPosition = new ItemPosition(mInnerItemPosition);
        playerView.loadCoverImg(ImageUrls.toUri(photoInfo.coverUrl).toString(), 1.f / this.mRealRatio,
                new FeedRequestListener(itemPosition), new CoverLoadListener(
                        mFeed, itemPosition, mTabId
                ));
        playerView.loadBackgroundImg(ImageUrls.toUri(photoInfo.coverUrl).toString());
        playerView.changeTotalDurationText(DurationFormatter.format(photoInfo.duration));

        // If the shared player already holds this photo, its surface moves to this view without a
        // restart, and a play event is logged only if the player is running. Otherwise the old
        // session is released and the view waits for a play click.
        if (photoInfo.photoId.equals(FeedPlayerManager.getInstance().getCurrentPhotoId())) {
            if (FeedPlayerManager.getInstance().isRunning()) {
                VideoEventLogger.reportPlayEvent(mTabId, mFeed);
            }
            FeedPlayerManager.getInstance().resumeWithSurface(playerView, false);
        } else {
            FeedPlayerManager.getInstance().releasePlayer();
            playerView.setState(State.READY_TO_PLAY);
        }
    }

    /**
     * Chooses between resuming and starting playback, and logs a resume click or a play event to
     * match.
     */
    @Override public void onPlayClick() {
        KwaiPlayerView playerView = (KwaiPlayerView) mView.getAndroidView();
        // A session that belongs to a different photo is released before the playing check below.
        if (!mFeed.getPhoto().photoId.equals(FeedPlayerManager.getInstance().getCurrentPhotoId())) {
            FeedPlayerManager.getInstance().releasePlayer();
        }
        if (FeedPlayerManager.getInstance().isPlaying()) {
            int currentTabId = mTabId;
            KwaiEvent.getIns()
                    .legacy()
                    .clickEvent()
                    .elementPackageName("video_play_detail_photo_resume")
                    .elementPackageType(1)
                    .elementPackageAction2("RESUME_PLAY")
                    .urlPackagePage(30180)
                    .urlPackageParams(VideoEventLogger.buildUrlParams(mFeed, currentTabId))
                    .contentPackage(VideoEventLogger.buildContentPackage(mFeed))
                    .log();

            FeedPlayerManager.getInstance().resumeWithSurface(playerView, false);
        } else {
            VideoEventLogger.reportPlayEvent(mTabId, mFeed);
            FeedPlayerManager.getInstance().play(mFeed, playerView);
        }
        // Set after play or resume, so later completion and release callbacks carry this
        // presenter's tab id.
        FeedPlayerManager.getInstance().listener = mVideoPlayerEventAdapter;
    }

    @Override public void onPauseClick() {
        // Pauses the shared player first, then logs the pause click with this feed's params.
        FeedPlayerManager.getInstance().pause(false);
        {
            int currentTabId = mTabId;
            KwaiEvent.getIns()
                    .legacy()
                    .clickEvent()
                    .elementPackageName("video_play_detail_photo_pause")
                    .elementPackageType(1)
                    .elementPackageAction2("PAUSE_PLAY")
                    .urlPackagePage(30180)
                    .urlPackageParams(VideoEventLogger.buildUrlParams(mFeed, currentTabId))
                    .contentPackage(VideoEventLogger.buildContentPackage(mFeed))
                    .log();
        }
    }

    /**
     * Restarts playback of this feed without logging an event or reinstalling the listener.
     */
    @Override public void onRetryClick() {
        KwaiPlayerView playerView = (KwaiPlayerView) mView.getAndroidView();
        FeedPlayerManager.getInstance().play(mFeed, playerView);
    }

    @Override public void onReplayClick() {
        KwaiPlayerView playerView = (KwaiPlayerView) mView.getAndroidView();
        // If replayWithSurface returns false, this feed is played fresh. In both cases the replay
        // click is logged with action PLAY_PHOTO, and the adapter becomes the listener.
        if (!FeedPlayerManager.getInstance().replayWithSurface(playerView, false)) {
            FeedPlayerManager.getInstance().play(mFeed, playerView, false);
        }
        int currentTabId = mTabId;
        KwaiEvent.getIns()
                .legacy()
                .clickEvent()
                .elementPackageName("video_play_detail_photo_replay")
                .elementPackageType(1)
                .elementPackageAction2("PLAY_PHOTO")
                .urlPackagePage(30180)
                .urlPackageParams(VideoEventLogger.buildUrlParams(mFeed, currentTabId))
                .contentPackage(VideoEventLogger.buildContentPackage(mFeed))
                .log();

        FeedPlayerManager.getInstance().listener = mVideoPlayerEventAdapter;
    }

    @Override public void onScreenCleared() {

    }

    @Override public void onJustClickClearScreen() {
        // A tap that clears the screen moves the view to READY_TO_PAUSE.
        mView.getAndroidView().setState(State.READY_TO_PAUSE);
    }

    @Override public void onChangeModeClick(KwaiPlayerView.ScreenMode currentScreenMode) {
        // Returns without logging when there is no live activity, since the handler ends by
        // pressing back on it.
        if (getAttachActivity() == null || getAttachActivity().isFinishing()) {
            return;
        }
        int currentTabId = mTabId;
        KwaiEvent.getIns()
                .legacy()
                .clickEvent()
                .elementPackageName("video_play_detail_phone_full_screen")
                .elementPackageType(1)
                .elementPackageAction2("CLICK_FULL_SCREEN")
                .urlPackagePage(30180)
                .urlPackageParams(VideoEventLogger.buildUrlParams(mFeed, currentTabId))
                .contentPackage(VideoEventLogger.buildContentPackage(mFeed))
                .log();

        // The mode change is carried out by pressing back on the attached activity.
        getAttachActivity().onBackPressed();
    }
}
