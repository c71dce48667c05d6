/*
 * Handles gestures on a video row's player by driving the shared FeedPlayerManager singleton and
 * reporting stats under the presenter's tab id. HotFeedAdapter creates one instance per bind with
 * itself, the feed, the bind-time position and the holder. Most handlers re-read the holder's
 * current adapter position, fetch the player view through the LayoutManager, and do nothing when
 * that row is not laid out. Before playback starts, the manager's muted flag is refreshed from the
 * stored "mute_enable" preference. After play or replay, the presenter's player event adapter is
 * attached to the manager.
 */
package xyz.fenverio.lolita.business.main.home.feed.hot.adapter;

import android.view.View;

import cn.xuhao.android.lib.utils.NetworkUtil;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.SimpleGestureHappenedAdapter;
import com.kwai.android.widget.support.playerview.State;
import com.kwai.android.widget.support.toast.KwaiToast;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.player.FeedPlayerManager;
import xyz.fenverio.lolita.business.main.home.feed.base.event.FeedStatsReporter;
import xyz.fenverio.lolita.business.main.home.feed.hot.presenter.HotRecyclerClickPresenter;
import xyz.fenverio.lolita.business.video.VideoPlayerActivity;

final class PlayerGestureAdapter extends SimpleGestureHappenedAdapter {
    final HotFeedAdapter adapter;
    final Feed feed;
    final int position;
    final HotFeedAdapter.VideoViewHolder holder;

    PlayerGestureAdapter(HotFeedAdapter hotFeedAdapter, Feed feed, int position, HotFeedAdapter.VideoViewHolder videoViewHolder) {
        this.adapter = hotFeedAdapter;
        this.feed = feed;
        this.position = position;
        this.holder = videoViewHolder;
    }

    @Override
    public final void onPlayClick() {
        HotRecyclerClickPresenter hotRecyclerClickPresenter = this.adapter.presenter;
        int position = holder.getAdapterPosition();
        View itemView = hotRecyclerClickPresenter.mView.getAndroidView().getLayoutManager().findViewByPosition(position);
        if (itemView != null) {
            KwaiPlayerView videoView = (KwaiPlayerView) itemView.findViewById(R.id.feed_item_video_view);
            // The manager is released only when its playing photo id differs from this feed's.
            // Switching rows tears down the other playback, while tapping the same row keeps its
            // session for the resume path.
            if (!feed.getPhoto().photoId.equals(FeedPlayerManager.getInstance().getCurrentPhotoId())) {

                FeedPlayerManager.getInstance().releasePlayer();
            }
            FeedPlayerManager.getInstance().muted = StorageManager.getInstance()
                    .getBoolean("mute_enable", false);
            // A user pause chooses a resume, reported as resume, over a fresh play, reported as
            // play. The stat is sent before the player call.
            if (FeedPlayerManager.getInstance().paused) {
                FeedStatsReporter.logPhotoResumeClick(hotRecyclerClickPresenter.mTabId, feed);
                FeedPlayerManager.getInstance().resumeWithSurface(videoView, true);
            } else {
                FeedStatsReporter.logPhotoPlayClick(hotRecyclerClickPresenter.mTabId, feed);
                FeedPlayerManager.getInstance().play(feed, videoView);
            }
            // Assigned after every play click, so it replaces any event adapter another row set on
            // the shared manager.
            FeedPlayerManager.getInstance().listener = hotRecyclerClickPresenter.mHotPlayerEventAdapter;
        }
    }

    @Override
    public final void onPauseClick() {
        HotRecyclerClickPresenter hotRecyclerClickPresenter = this.adapter.presenter;
        holder.getAdapterPosition();
        FeedPlayerManager.getInstance().pause(true);
        FeedStatsReporter.logPhotoPauseClick(hotRecyclerClickPresenter.mTabId, feed);
    }

    @Override
    public final void onRetryClick() {
        HotRecyclerClickPresenter hotRecyclerClickPresenter = this.adapter.presenter;
        // Retry restarts playback for this feed without releasing the manager, without a stats
        // report and without reassigning the event adapter.
        int adapterPosition = holder.getAdapterPosition();
        View itemView = hotRecyclerClickPresenter.mView.getAndroidView().getLayoutManager().findViewByPosition(adapterPosition);
        if (itemView != null) {
            KwaiPlayerView videoView = (KwaiPlayerView) itemView.findViewById(R.id.feed_item_video_view);
            FeedPlayerManager.getInstance().muted = StorageManager.getInstance().getBoolean("mute_enable", false);
            FeedPlayerManager.getInstance().play(feed, videoView);
        }
    }

    @Override
    public final void onReplayClick() {
        HotRecyclerClickPresenter hotRecyclerClickPresenter = this.adapter.presenter;
        int adapterPosition = holder.getAdapterPosition();
        View itemView = hotRecyclerClickPresenter.mView.getAndroidView().getLayoutManager().findViewByPosition(adapterPosition);
        if (itemView != null) {
            KwaiPlayerView videoView = (KwaiPlayerView) itemView.findViewById(R.id.feed_item_video_view);
            FeedPlayerManager.getInstance().muted = StorageManager.getInstance().getBoolean("mute_enable", false);
            // tryResume is tried first, and a full replay starts only when it returns false. The
            // replay stat and the event adapter assignment happen in both cases.
            if (!FeedPlayerManager.getInstance().replayWithSurface(videoView, true)) {
                FeedPlayerManager.getInstance().play(feed, videoView, true);
            }
            FeedStatsReporter.logPhotoReplayClick(hotRecyclerClickPresenter.mTabId, feed);
            FeedPlayerManager.getInstance().listener = hotRecyclerClickPresenter.mHotPlayerEventAdapter;
        }
    }

    @Override
    public final void onJustClickClearScreen() {
        HotRecyclerClickPresenter hotRecyclerClickPresenter = this.adapter.presenter;
        int adapterPosition = holder.getAdapterPosition();
        View itemView = hotRecyclerClickPresenter.mView.getAndroidView().getLayoutManager().findViewByPosition(adapterPosition);
        // A plain tap that clears the screen only moves this row's player view to READY_TO_PAUSE.
        if (itemView != null) {
            ((KwaiPlayerView) itemView.findViewById(R.id.feed_item_video_view)).setState(State.READY_TO_PAUSE);
        }
    }

    @Override
    public final void onChangeModeClick(KwaiPlayerView.ScreenMode screenMode) {
        // Data index: adapter position minus header rows, passed to both destinations below.
        int dataPosition = this.holder.getAdapterPosition() - this.adapter.getHeaderDataList().size();
        HotRecyclerClickPresenter hotRecyclerClickPresenter = this.adapter.presenter;
        Feed.Photo photo = feed.getPhoto();
        // Landscape photos (width greater than height) open the full-screen player activity, which
        // requires a network connection. Square and portrait photos open the detail page. The
        // fullscreen stat is reported in every case, even after the offline toast.
        if (photo.width > photo.height) {
            if (!NetworkUtil.isNetworkConnected(hotRecyclerClickPresenter.getContext())) {
                KwaiToast.error(hotRecyclerClickPresenter.getContext(), R.string.toast_net_error).show();
            } else {
                // Before the activity starts, another photo's playback is released, while this
                // feed's own playback is only paused.
                if (!feed.getPhoto().photoId.equals(FeedPlayerManager.getInstance().getCurrentPhotoId())) {
                    FeedPlayerManager.getInstance().releasePlayer();
                } else {
                    FeedPlayerManager.getInstance().pause(false);
                }
                VideoPlayerActivity.start(hotRecyclerClickPresenter.getAttachFragment(), hotRecyclerClickPresenter.mTabId, feed, dataPosition, "fullscreen");
            }
        } else {
            hotRecyclerClickPresenter.openDetail(feed, dataPosition, "fullscreen");
        }
        FeedStatsReporter.logFullScreenClick(hotRecyclerClickPresenter.mTabId, feed);
    }
}
