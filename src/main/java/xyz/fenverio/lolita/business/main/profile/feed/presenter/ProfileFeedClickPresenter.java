/*
 * Handles taps on the feed items of a profile tab. The more-options dialog offers Delete only on
 * the signed-in user's own feeds. Delete shows a loading dialog and sends a request through
 * mFeedService, and ProfileFeedDeleteCallback handles the reply. openDetail opens the detail
 * screen only when the device is online. The pause method and mPlayerEventAdapter log playback
 * statistics for whichever feed FeedPlayerManager currently holds.
 */
package xyz.fenverio.lolita.business.main.profile.feed.presenter;

import android.view.View;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.utils.L;
import cn.xuhao.android.lib.utils.NetworkUtil;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.player.KwaiPlayerTexture;
import com.android.kwai.foundation.player.PlayerEventAdapter;
import com.kuaishou.protobuf.log.event.model.nano.ClientEvent.UrlPackage;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.State;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.Locale;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.IFeedService;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.player.FeedPlayerManager;
import xyz.fenverio.lolita.business.main.profile.feed.ProfilePostFragment;
import xyz.fenverio.lolita.business.main.profile.logger.ProfileHelper;
import xyz.fenverio.lolita.business.main.profile.feed.adapter.ProfileFeedAdapter;
import xyz.fenverio.lolita.business.main.profile.feed.viewproxy.ProfileFeedRecyclerViewProxy;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.framework.widge.dialog.BizProgressDialog;
import xyz.fenverio.lolita.framework.widge.dialog.MoreDialog;

public class ProfileFeedClickPresenter extends BasePresenter<ProfileFeedRecyclerViewProxy> {
    /**
     * The delete callback reads this adapter on success to remove the deleted feed, so it has to
     * be set before any delete can succeed.
     */
    ProfileFeedAdapter mAdapter;

    /**
     * Stores the tab id, which is later forwarded to DetailActivity, and builds the feed service
     * from this presenter's context.
     */
    public ProfileFeedClickPresenter(ProfileFeedRecyclerPresenter profileFeedRecyclerPresenter, int tabId) {
        super(profileFeedRecyclerPresenter);
        this.mTabId = tabId;
        mFeedService = ApiFactory.create(getContext(), IFeedService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * This -1 initializer runs before the constructor body, so the tabId passed to the constructor
     * always replaces it.
     */
    public int mTabId = -1;
    public IFeedService mFeedService;

    /**
     * Logs the click, then builds a MoreDialog. Position and from are only passed on to
     * confirmDeleteFeed.
     */
    public final void showMoreDialog(final Feed feed, final int position, final int from) {
        KwaiEvent.getIns().legacy()
                .clickEvent()
                .urlPackagePage(30210)
                .elementPackageAction(837)
                .contentPackage(ProfileHelper.buildContentPackage(feed))
                .urlPackageParams(ProfileHelper.buildPhotoParams(feed))
                .log();
        final MoreDialog dialog = new MoreDialog();
        // only the author of the feed may delete it
        if (feed.getUser().getId().equals(LoginHelper.LoginManager.getInstance().getUserId())) {
            dialog.addItem(getString(R.string.dialog_more_delete_text));
            // The listener ignores which item was tapped. Delete is the only item ever added, so
            // any tap confirms deletion.
            dialog.onItemClickListener = (view, which) -> confirmDeleteFeed(dialog, feed, position, from, view, which);
        }
        // getContext() must be a BaseActivity here, otherwise the cast throws a
        // ClassCastException.
        dialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "more_dialog");
    }

    /**
     * Closes the menu first, then logs the delete, shows a loading dialog and starts the request.
     * The loading dialog goes to the callback, which closes it in onComplete whether the request
     * succeeds or fails.
     */
    private void confirmDeleteFeed(MoreDialog dialog, final Feed feed, final int position, final int from, View view, int which) {
        dialog.dismissAllowingStateLoss();
        KwaiEvent.getIns().legacy()
                .clickEvent()
                .urlPackagePage(30210)
                .elementPackageAction2("DELETE_PHOTO")
                .contentPackage(ProfileHelper.buildContentPackage(feed))
                .urlPackageParams(ProfileHelper.buildPhotoParams(feed))
                .log();
        final BizProgressDialog progressDialog = new BizProgressDialog();
        progressDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(),
                "delete_loading_dialog");
        // The request is keyed only by the photo id.
        mFeedService.deleteSinglePicture(feed.getPhoto().photoId,
                new ProfileFeedDeleteCallback(this, feed, progressDialog));
    }

    public final void openDetail(Feed feed, int position, String from) {
        // When offline, shows an error toast and returns without opening the detail screen.
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            KwaiToast.error(getContext(), R.string.toast_net_error).show();
            return;
        }
        DetailActivity.start(getAttachFragment(), mTabId, feed, position, from);
    }

    /**
     * Static, so it needs no presenter. It pauses the shared player first and then logs the pause
     * against the given feed.
     */
    public static void reportPhotoPause(Feed feed) {
        FeedPlayerManager.getInstance().pause(false);
        KwaiEvent.getIns().legacy()
                .clickEvent()
                .elementPackageName("single_feed_photo_pause")
                .elementPackageType(1)
                .elementPackageAction(323)
                .urlPackagePage(30210)
                .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d",
                        ProfilePostFragment.TAB_ID))
                .urlPackageParams(ProfileHelper.buildPhotoParams(feed))
                .contentPackage(ProfileHelper.buildContentPackage(feed))
                .log();
    }

    /**
     * Holds no feed of its own. Each callback reads the current feed and its timings from the
     * FeedPlayerManager singleton.
     */
    public PlayerEventAdapter mPlayerEventAdapter = new PlayerEventAdapter() {

        @Override
        public final void onCompleted(String photoId) {
            Feed feed = FeedPlayerManager.getInstance().currentFeed;
            // The completion event is logged only while a feed is current.
            if (feed != null) {
                KwaiEvent.getIns().legacy()
                        .showEvent()
                        .elementPackageName("play_completed_show")
                        .elementPackageType(1)
                        .urlPackagePage(30210)
                        .urlPackageSubPages(String.format(Locale.ENGLISH, "ks://hot//single_feed/%d",
                                ProfilePostFragment.TAB_ID))
                        .urlPackageParams(ProfileHelper.buildPhotoParams(feed))
                        .contentPackage(ProfileHelper.buildContentPackage(feed))
                        .log();
            }
        }

        @Override
        public final void onVideoRelease(String photoId) {
            Feed feed = FeedPlayerManager.getInstance().currentFeed;
            KwaiPlayerView<KwaiPlayerTexture> player = FeedPlayerManager.getInstance().playerView;
            // Puts the player view back into its ready-to-play state when playback is released.
            if (player != null) {
                player.setState(State.READY_TO_PLAY);
            }

            if (feed == null) {
                return;
            }
            long playDuration = FeedPlayerManager.getInstance().playTime;
            long loadingDuration = FeedPlayerManager.getInstance().loadingTime;
            L.i("onVideoRelease", "feed:" + feed.getPhoto().photoId + " playDuration:" + playDuration
                    + " loadingDuration:" + loadingDuration + " duration:" + feed.getPhoto().duration);

            UrlPackage urlPackage = new UrlPackage();
            // Category, page and sub-page are fixed values; only the params come from the feed.
            urlPackage.category = 4;
            urlPackage.page = 285;
            urlPackage.subPages = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d",
                    ProfilePostFragment.TAB_ID);
            urlPackage.params = ProfileHelper.buildPhotoParams(feed);

            // The photo's duration is a string. If parsing fails, for example on "abc" or on null,
            // the exception is caught, duration stays 0 and the stat is still logged.
            long duration = 0L;
            try {
                duration = Long.parseLong(feed.getPhoto().duration);
            } catch (Exception e) {
                e.printStackTrace();
            }
            KwaiEvent.getIns().legacy()
                    .videoStatEvent()
                    .mediaType(1)
                    .duration(duration)
                    .bufferDuration(loadingDuration)
                    .playedDuration(playDuration)
                    .playUrl(ImageUrls.toUri(feed.getPhoto().url).toString())
                    .sPhotoId(feed.getPhoto().photoId)
                    .urlPackage(urlPackage)
                    .log();
        }
    };
}
