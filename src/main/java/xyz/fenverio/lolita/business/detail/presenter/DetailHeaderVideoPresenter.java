/*
 * Header presenter for video posts, driving the shared FeedPlayerManager singleton from the detail
 * page. On creation it unmutes playback, and the base flow then computes sizes. The thumbnail step
 * decides whether the player is released on detach and whether the texture is scaled. bindContent
 * loads the cover and background images, then either reattaches the video the manager already
 * holds or releases the player and starts this one. The play, pause, replay and resume actions all
 * go through the same manager. Starting or replaying re-registers mDetailPlayerEventAdapter as the
 * manager's event listener, so completion and release stats are reported under this presenter's
 * tab id.
 */
package xyz.fenverio.lolita.business.detail.presenter;

import cn.xuhao.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.android.kwai.foundation.player.KwaiPlayerTexture;
import com.android.kwai.foundation.player.PlayerEventAdapter;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.State;

import xyz.fenverio.lolita.business.detail.event.DetailEventReporter;
import xyz.fenverio.lolita.business.detail.viewproxy.DetailHeaderVideoViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.player.FeedPlayerManager;
import xyz.fenverio.lolita.business.main.home.feed.base.event.ItemPosition;
import xyz.fenverio.lolita.business.main.home.feed.base.stats.listener.CoverLoadListener;
import xyz.fenverio.lolita.business.main.home.feed.base.stats.listener.FeedRequestListener;
import xyz.fenverio.lolita.framework.data.DurationFormatter;

/**
 * Detail 界面顶部 header 相关 Presenter
 */
public class DetailHeaderVideoPresenter
    extends BaseDetailHeaderItemPresenter<DetailHeaderVideoViewProxy> {


  /**
   * The callbacks read the current feed from the manager, not mFeed, so stats describe whatever
   * the shared player held when the event fired.
   */
  private PlayerEventAdapter mDetailPlayerEventAdapter =
      new PlayerEventAdapter() {

        @Override
        public final void onCompleted(String photoId) {
          Feed feed = FeedPlayerManager.getInstance().currentFeed;
          DetailEventReporter.reportPlayCompleted(mTabId, feed);
        }

        @Override
        public final void onVideoRelease(String photoId) {
          Feed feed = FeedPlayerManager.getInstance().currentFeed;
          KwaiPlayerView<KwaiPlayerTexture> playerView = FeedPlayerManager.getInstance().playerView;
          // On release, the player view is reset to its ready-to-play state before the play and
          // loading durations are logged and reported.
          if (playerView != null) {
            playerView.setState(State.READY_TO_PLAY);
          }
          if (feed == null) {
            return;
          }
          long playTime = FeedPlayerManager.getInstance().playTime;
          long loadingTime = FeedPlayerManager.getInstance().loadingTime;
          L.i("onVideoRelease", "feed:" + feed.getPhoto().photoId + " playDuration:" + playTime
              + " loadingDuration:" + loadingTime + " duration:" + feed.getPhoto().duration);
          DetailEventReporter.reportVideoStat(mTabId, feed, playTime, loadingTime);
        }
      };

  //根据宽高计算得到
  private float mAspectRatio;

  // 视频展示高度低于最小高度时，缩放 texture 区域
  private boolean mFitScale;

  /**
   * True when the source is push, user_feed or imessage. It is passed to every manager call that
   * binds or starts playback.
   */
  private boolean mReleaseWithDetached;

  public DetailHeaderVideoPresenter(DetailHeaderVideoViewProxy view, Feed feed, int tabId,
      String source) {
    super(view, feed, tabId, source);
  }

  @Override
  public void onCreate() {
    // These run before super.onCreate, because the base flow reaches bindContent, which may start
    // or resume playback.
    FeedPlayerManager.getInstance().setMuted(false);
    FeedPlayerManager.getInstance().paused = false;
    super.onCreate();
  }

  /**
   * 增加 video 相关
   */
  @Override
  protected final void loadThumbnailUrl() {
    // Calling super first sets mThumbnailUrlStr. onCreate has already computed mWidth and
    // mMinHeight before this method runs.
    super.loadThumbnailUrl();

    // 来源为 push、用户 feed 或私信时，随 detach 释放播放器
    mReleaseWithDetached =
        "push".equals(mSource) || "user_feed".equals(mSource) || "imessage".equals(mSource);

    //计算视频比例，用于修改视频宽高
    mAspectRatio = mFeed.getPhoto().width / (float) mFeed.getPhoto().height;
    // Without a context, mFitScale stays false.
    if (getContext() != null) {
      // This is a cross-multiplied check that the scaled height mWidth*h/w falls below mMinHeight.
      // For example, a 1000x500 video on a 1080-wide screen compares 500*1080 = 540000 with
      // 1000*mMinHeight, so any minimum above 540 turns scaling on.
      mFitScale = mFeed.getPhoto().height * mWidth < mFeed.getPhoto().width * mMinHeight;
    }
  }

  //bind video content
  @Override protected final void bindContent() {

    // When scaling is on, the texture area follows the video's own width/height ratio instead of
    // the header's stretched size.
    if (mFitScale) {
      mView.mView.setTextureAreaFitRatio(mAspectRatio);
      mView.mView.setEnableScaleTextureArea(true);
    } else {
      mView.mView.setEnableScaleTextureArea(false);
    }

    ItemPosition itemPosition = new ItemPosition(0);

    KwaiPlayerView playerView = (KwaiPlayerView) mView.mView;
    // The cover takes height/width, the inverse of mAspectRatio; for a 1000x500 video that is 0.5.
    float photoRatio = 1.0f / mAspectRatio;
    playerView.loadCoverImg(mThumbnailUrlStr, photoRatio, new FeedRequestListener(itemPosition),
        new CoverLoadListener(mFeed, itemPosition, mTabId));
    playerView.loadBackgroundImg(mThumbnailUrlStr);
    playerView.changeTotalDurationText(DurationFormatter.format(mFeed.getPhoto().duration));

    // 播放器当前持有的就是这个视频时，直接绑定 surface，否则重新播放
    if (mFeed.getPhoto().photoId.equals(FeedPlayerManager.getInstance().getCurrentPhotoId())) {
      if (FeedPlayerManager.getInstance().isRunning()) {
        DetailEventReporter.reportPlayClick(mTabId, mFeed);
      }
      FeedPlayerManager.getInstance().bindSurface(playerView, mReleaseWithDetached);
    } else {
      // Otherwise the previous player is released first, and playVideo starts this feed and
      // registers the event adapter.
      FeedPlayerManager.getInstance().releasePlayer();
      playVideo();
    }
  }

  /**
   * 重播按钮点击
   */
  public final void onReplayClick() {
    KwaiPlayerView playerView = (KwaiPlayerView) mView.mView;
    // Replay restarts through the manager on the same surface. The click is then logged and the
    // event adapter re-registered.
    FeedPlayerManager.getInstance().replayWithSurface(playerView, mReleaseWithDetached);

    int tabId = mTabId;
    Feed feed = mFeed;
    ClickEventLogger clickLogger = (ClickEventLogger) KwaiEvent.getIns()
        .legacy()
        .clickEvent()
        .elementPackageName("single_feed_detail_photo_replay")
        .elementPackageType(1)
        .elementPackageAction(805)
        .urlPackagePage(286);
    ((ClickEventLogger) ((ClickEventLogger) clickLogger
        .urlPackageParams(DetailEventReporter.buildParams(feed, tabId)))
        .contentPackage(DetailEventReporter.buildContentPackage(feed)))
        .log();

    //重新注册视频播放监听
    FeedPlayerManager.getInstance().listener = mDetailPlayerEventAdapter;
  }

  /**
   * 播放按钮点击
   */
  public final void onPlayClick() {
    playVideo();
  }

  private void playVideo() {
    KwaiPlayerView playerView = (KwaiPlayerView) mView.mView;
    // Playback resumes only when the manager is playing this same photo; in every other case
    // play() starts mFeed on this view. Each branch reports its own click event first.
    if (FeedPlayerManager.getInstance().isPlaying() && mFeed.getPhoto().photoId.equals(
        FeedPlayerManager.getInstance().getCurrentPhotoId())) {
      DetailEventReporter.reportResumeClick(mTabId, mFeed);
      FeedPlayerManager.getInstance().resumeWithSurface(playerView, mReleaseWithDetached);
    } else {
      DetailEventReporter.reportPlayClick(mTabId, mFeed);
      FeedPlayerManager.getInstance().play(mFeed, playerView, mReleaseWithDetached);
    }
    //重新注册视频监听
    FeedPlayerManager.getInstance().listener = mDetailPlayerEventAdapter;
  }

  /**
   * 暂停按钮点击
   */
  public final void onPauseClick() {
    // This pauses through the shared manager, then logs the pause click with the same page and
    // params used by replay.
    FeedPlayerManager.getInstance().pause(false);

    int tabId = mTabId;
    Feed feed = mFeed;
    ClickEventLogger clickLogger = (ClickEventLogger) KwaiEvent.getIns()
        .legacy()
        .clickEvent()
        .elementPackageName("single_feed_detail_photo_pause")
        .elementPackageType(1)
        .elementPackageAction(323)
        .urlPackagePage(286);
    ((ClickEventLogger) ((ClickEventLogger) clickLogger
        .urlPackageParams(DetailEventReporter.buildParams(feed, tabId)))
        .contentPackage(DetailEventReporter.buildContentPackage(feed)))
        .log();
  }

  public final void resumePlayback() {
    KwaiPlayerView playerView = (KwaiPlayerView) mView.mView;
    // This always calls play() with this feed, unlike playVideo, which can resume instead. No
    // click is reported and the event listener is not re-registered here.
    FeedPlayerManager.getInstance().play(mFeed, playerView, mReleaseWithDetached);
  }
}
