/*
 * Handles taps on items of the hot feed for one tab: opening a profile or detail page, liking,
 * following, the more menu (delete, dislike, report), muting, and logging player start and
 * release. Actions that need the network first check NetworkUtil and stop with an error toast when
 * offline. Actions gated by login pass a retry lambda to LoginHelper.checkLogin and run inline
 * only when it returns true. Every list edit writes the cache key "CACHE_REFRESH_FEED_DATA_LIST"
 * plus mTabId and then pushes the same list to mAdapter through KwaiDiffUtil, so the cache and the
 * adapter stay in step. The delete result is handled by HotFeedDeleteCallback, which reads
 * mTabId and mAdapter directly.
 */
package xyz.fenverio.lolita.business.main.home.feed.hot.presenter;

import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.utils.L;
import cn.xuhao.android.lib.utils.NetworkUtil;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.android.kwai.foundation.ab.KwaiAB;
import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.player.KwaiPlayerTexture;
import com.android.kwai.foundation.player.PlayerEventAdapter;
import com.kuaishou.protobuf.log.content.model.nano.ClientContent;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.State;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.guest.GuestProfileActivity;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.IFeedService;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.player.FeedPlayerManager;
import xyz.fenverio.lolita.business.main.home.feed.base.event.FeedStatsReporter;
import xyz.fenverio.lolita.business.main.home.feed.hot.adapter.HotFeedAdapter;
import xyz.fenverio.lolita.business.main.home.feed.hot.viewproxy.HotRecyclerViewProxy;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.ab.AbKeys;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;
import xyz.fenverio.lolita.framework.widge.dialog.BizProgressDialog;
import xyz.fenverio.lolita.framework.widge.dialog.MoreDialog;
import xyz.fenverio.lolita.framework.data.CountFormatter;

public class HotRecyclerClickPresenter extends BasePresenter<HotRecyclerViewProxy> {
    /**
     * Stays -1 until the constructor sets it. It tags every stats event, click sub-page URL and
     * cache key, so a wrong value makes edits land in another tab's cached list.
     */
    public int mTabId = -1;
    private IFeedService mFeedService;

    /**
     * Never assigned in this class, yet dislike, follow completion and HotFeedDeleteCallback
     * all read it. It must therefore be set from outside before those paths run.
     */
    HotFeedAdapter mAdapter;
    boolean isPageSelected;

    public HotRecyclerClickPresenter(HotRecyclerPresenter parent, int tabId) {
        super(parent);
        this.mTabId = tabId;
        // Created once per presenter and shared by the like, follow and delete calls.
        mFeedService = ApiFactory.create(getContext(), IFeedService.class);
    }

    /**
     * A tap on the logged-in user's own author id does not open a guest profile. It publishes a
     * page-switch event to the profile tab and returns.
     */
    public final void openUserProfile(Feed feed, int position) {
        if (feed.getUser().getId()
                .equals(LoginHelper.LoginManager.getInstance().getUserId())) {
            EventPublish.publish("EVENT_REQUEST_PAGE_SWITCH",
                    "page_profile");
            return;
        }

        GuestProfileActivity.startWithFeed(getAttachFragment(), feed, mTabId, position);
    }

    /**
     * The like or unlike click is logged before the network check, so an offline tap is still
     * counted. When the AB group matches, login is skipped entirely. Otherwise checkLogin decides
     * whether the toggle runs now.
     */
    public final void onLikeClicked(ImageView likeIcon, TextView likeCount, Feed feed) {
        if (!feed.getPhoto().liked) {
            FeedStatsReporter.logLikeClick(mTabId, feed);
        } else {
            FeedStatsReporter.logUnlikeClick(mTabId, feed);
        }
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            KwaiToast.error(getContext(), R.string.toast_net_error)
                    .show();
            return;
        }

        if (KwaiAB.read(AbKeys.Login.LIKE_WITHOUT_LOGIN.first).isGroup(AbKeys.Login.LIKE_WITHOUT_LOGIN.second)) {
            applyLikeState(feed, likeIcon, likeCount);
            return;
        }

        LoginHelper.LoginManager.getInstance();
        // When checkLogin returns true the toggle is applied here, so this call runs
        // applyLikeState at most once. retryLike repeats the same single step.
        if (LoginHelper.checkLogin(18, () -> retryLike(feed, likeIcon, likeCount))) {
            applyLikeState(feed, likeIcon, likeCount);
        }
    }

    private void retryLike(Feed feed, ImageView likeIcon, TextView likeCount) {
        applyLikeState(feed, likeIcon, likeCount);
    }

    /**
     * The menu items depend on ownership. Your own feed shows only delete. Anyone else's feed
     * shows dislike at index 0 and report at index 1, which match the cases in onMoreItemSelected.
     */
    public final void showMoreDialog(Feed feed, int position, int innerPosition) {
        FeedStatsReporter.logMoreClick(mTabId, feed);

        MoreDialog dialog = new MoreDialog();
        if (feed.getUser().getId()
                .equals(LoginHelper.LoginManager.getInstance().getUserId())) {
            dialog.setItems(getString(R.string.dialog_more_delete_text));
            // deleteFeed ignores choice, so a tap on the single item always deletes.
            dialog.onItemClickListener = (view, choice) -> deleteFeed(dialog, feed, position, innerPosition, view, choice);
        } else {
            dialog.setItems(getString(R.string.feed_more_item_don_t_like),
                    getString(R.string.feed_more_item_report_text));
            dialog.onItemClickListener = (view, choice) -> onMoreItemSelected(dialog, feed, view, choice);
        }
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        dialog.show(((BaseActivity) getContext()).getSupportFragmentManager(),
                "more_dialog");
    }

    /**
     * Order: close the menu, log the click, show a progress dialog, then call the RPC. The
     * progress dialog is handed to HotFeedDeleteCallback, whose onComplete dismisses it on
     * both success and failure.
     */
    private void deleteFeed(MoreDialog dialog, Feed feed, int position, int innerPosition,
                            View view, int choice) {
        dialog.dismissAllowingStateLoss();

        FeedStatsReporter.logDeletePhoto(mTabId, feed);
        BizProgressDialog progressDialog = new BizProgressDialog();
        progressDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(),
                "delete_loading_dialog");
        mFeedService.deleteSinglePicture(
                feed.getPhoto().photoId,
                new HotFeedDeleteCallback(this, feed, progressDialog));
    }

    private void onMoreItemSelected(MoreDialog dialog, Feed feed, View view, int choice) {
        dialog.dismissAllowingStateLoss();
        // Choice values follow the order passed to setItems: 0 is dislike and 1 is report.
        switch (choice) {
            case 1:
                FeedStatsReporter.logReportClick(mTabId, feed);
                if (!NetworkUtil.isNetworkConnected(getContext())) {
                    KwaiToast.error(getContext(), R.string.toast_net_error)
                            .show();
                    return;
                }

                LoginHelper.LoginManager.getInstance();
                // The report page opens with the photo id both as a URL query parameter and as an
                // extra. reportFeed performs the same launch for the login retry.
                if (LoginHelper.checkLogin(0, () -> reportFeed(feed))) {
                    KwaiWebViewActivity.start(
                            getContext(),
                            buildReportUrl(feed),
                            new KwaiWebViewActivity.WebViewParams(
                                    getString(R.string.feed_more_item_report_text),
                                    true),
                            Collections.singletonMap("photo_id", feed.getPhoto().photoId));
                }

                break;
            // The dislike click is logged before the network check, as the like click is.
            case 0:
                ((ClickEventLogger) ((ClickEventLogger) ((ClickEventLogger) KwaiEvent.getIns()
                        .legacy()
                        .clickEvent()
                        .urlPackagePage(285)
                        .urlPackageSubPages(String.format(Locale.ENGLISH,
                                "ks://hot//single_feed/%d", mTabId))
                        .elementPackageAction(800)
                        .elementPackageName("single_feed_dislike_click"))
                        .contentPackage(FeedStatsReporter.buildContentPackage(feed)))
                        .urlPackageParams(FeedStatsReporter.buildUrlPackageParams(feed,
                                mTabId))).log();
                if (!NetworkUtil.isNetworkConnected(getContext())) {
                    KwaiToast.error(getContext(), R.string.toast_net_error)
                            .show();
                    return;
                }

                LoginHelper.LoginManager.getInstance();
                if (LoginHelper.checkLogin(0, () -> dislikeFeed(feed))) {
                    // The inline path starts from the adapter's list, removes the feed by equals,
                    // and stores and diffs that same list. Example: with [A, B, C], disliking B
                    // leaves [A, C] in both the cache and the adapter.
                    List modelList = mAdapter.getInnerItemDataListBeNewone();
                    modelList.remove(feed);
                    CacheStorage.getInstance();
                    CacheStorage.put("CACHE_REFRESH_FEED_DATA_LIST" + mTabId,
                            modelList);
                    KwaiDiffUtil.Instance.newIns()
                            .calculateDiffInnerItemAndUpdate(mAdapter, modelList)
                            .dispatchUpdatesToAdapter();
                    KwaiToast.success(getContext(),
                            R.string.toast_dislike_success).show();
                }

                break;
            default:
                break;
        }
    }

    /**
     * The retry path rebuilds the list from the cache instead of the adapter. It copies the
     * collection into a new ArrayList so the removal does not change the cached collection in
     * place. The cache entry must exist, since new ArrayList<>(null) throws.
     */
    private void dislikeFeed(Feed feed) {
        CacheStorage.getInstance();
        Collection feedList = (Collection) CacheStorage.get(
                "CACHE_REFRESH_FEED_DATA_LIST" + mTabId);
        List modelList = new ArrayList<>(feedList);
        modelList.remove(feed);
        CacheStorage.getInstance();
        CacheStorage.put("CACHE_REFRESH_FEED_DATA_LIST" + mTabId,
                modelList);
        KwaiDiffUtil.Instance.newIns()
                .calculateDiffInnerItemAndUpdate(mAdapter, modelList)
                .dispatchUpdatesToAdapter();
        KwaiToast.success(getContext(),
                R.string.toast_dislike_success).show();
    }

    private void reportFeed(Feed feed) {
        KwaiWebViewActivity.start(
                getContext(),
                buildReportUrl(feed),
                new KwaiWebViewActivity.WebViewParams(
                        getString(R.string.feed_more_item_report_text),
                        true),
                Collections.singletonMap("photo_id", feed.getPhoto().photoId));
    }

    /**
     * A second ContentPackage holding only the author id is added after the feed's content
     * package, and the follow click is logged before the network and login checks.
     */
    public final void followUser(TextView textView, Feed feed, int position, int innerPosition) {
        ClientContent.UserPackage userPackage = new ClientContent.UserPackage();
        userPackage.userId = feed.getUser().getId();
        ClientContent.ContentPackage contentPackage = new ClientContent.ContentPackage();
        contentPackage.userPackage = userPackage;
        ((ClickEventLogger) ((ClickEventLogger) ((ClickEventLogger) KwaiEvent.getIns()
                .legacy()
                .clickEvent()
                .urlPackagePage(285)
                .urlPackageSubPages(String.format(Locale.ENGLISH,
                        "ks://hot//single_feed/%d", mTabId))
                .elementPackageAction2("USER_FOLLOW")
                .contentPackage(FeedStatsReporter.buildContentPackage(feed)))
                .urlPackageParams(FeedStatsReporter.buildUrlPackageParams(feed, mTabId)))
                .contentPackage(contentPackage)).log();
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            KwaiToast.error(getContext(), R.string.toast_net_error)
                    .show();
            return;
        }

        LoginHelper.LoginManager.getInstance();
        if (!LoginHelper.checkLogin(0, () -> retryFollow(textView, feed, position, innerPosition))) {
            return;
        }
        doFollow(textView, feed);
    }

    private void retryFollow(TextView textView, Feed feed, int position, int innerPosition) {
        doFollow(textView, feed);
    }

    /**
     * The button is disabled and tagged with this feed before the RPC. A RecyclerView can rebind
     * the same TextView to another feed while the call is in flight. So each callback checks that
     * the tag's photoId still matches before touching the button.
     */
    private void doFollow(TextView textView, Feed feed) {
        textView.setClickable(false);
        textView.setTag(R.id.follow_btn_recycler_tag_id, feed);
        mFeedService.follow(feed.getUser().getId(),
                new IRpcService.Callback() {

                    @Override
                    public void onFailure(Exception e, Object result) {
                        BizBaseBean errorResult = (BizBaseBean) result;
                        // Any failure resets the following flag to false.
                        feed.getUser().setFollowing(false);
                        if (errorResult != null) {
                            // Only result code 109 shows the server's own message. Other non-null
                            // error results show no toast at all. A null result shows the generic
                            // network error.
                            if (errorResult.getResult() == 109) {
                                KwaiToast.error(getContext(),
                                        errorResult.getErrorMessage())
                                        .show();
                            }
                        } else {
                            KwaiToast.error(getContext(),
                                    R.string.toast_net_error)
                                    .show();
                        }
                        // Only touch the button if it still belongs to this feed
                        Feed tag = (Feed) textView.getTag(R.id.follow_btn_recycler_tag_id);
                        // photoIds are compared case-insensitively. The button becomes clickable
                        // again only on failure; after a successful follow it stays disabled.
                        if (tag != null && tag.getPhoto().photoId
                                .equalsIgnoreCase(feed.getPhoto().photoId)) {
                            textView.setClickable(true);
                        }
                    }

                    @Override
                    public void onSuccess(Object result) {
                        BizBaseBean errorResult = (BizBaseBean) result;
                        // The following flag is set even when the view has been recycled, so a
                        // rebind of this feed can still show the new state.
                        feed.getUser().setFollowing(true);
                        Feed tag = (Feed) textView.getTag(R.id.follow_btn_recycler_tag_id);
                        if (tag != null && tag.getPhoto().photoId
                                .equalsIgnoreCase(feed.getPhoto().photoId)) {
                            Resources resources = getContext().getResources();
                            textView.setText(resources.getText(R.string.feed_item_following_btn_text));
                            textView.setTextColor(resources.getColor(R.color.feed_item_following_text_color));
                        }
                    }

                    @Override
                    public void onComplete(boolean isSuccess) {
                        // Runs after either outcome. Removing the feed and adding it back at the
                        // same index keeps its position while rewriting the cached list with the
                        // updated following flag. When the feed is gone (index -1) the cache is
                        // left as is, and the adapter is not diffed here.
                        List modelList = mAdapter.getInnerItemDataListBeNewone();

                        final int index = modelList.indexOf(feed);
                        if (index != -1) {
                            modelList.remove(feed);
                            modelList.add(index, feed);
                            CacheStorage.getInstance();
                            CacheStorage.put("CACHE_REFRESH_FEED_DATA_LIST" + mTabId,
                                    modelList);
                        }
                    }
                });
    }

    /**
     * A null animatable does nothing. A running one is stopped and the play icon is shown. A
     * stopped one is started and the icon is set INVISIBLE, which keeps its layout space.
     */
    public static void toggleAnimatable(View mPlayIcon, Animatable animatable) {
        if (null == animatable) {
            return;
        }

        if (animatable.isRunning()) {
            animatable.stop();
            mPlayIcon.setVisibility(View.VISIBLE);
        } else {
            animatable.start();
            mPlayIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The "" + prefix turns a null photoId into the text "null" instead of throwing.
     */
    private static String buildReportUrl(Feed feed) {
        Uri build_uri = Uri.parse("https://m.feedapp.example/report").buildUpon()
                .appendQueryParameter("photo_id", "" + feed.getPhoto().photoId).build();
        return build_uri.toString();
    }

    /**
     * The shared player is released unless it is already on this photo, so the same video keeps
     * its player when the detail page opens.
     */
    public final void openDetail(Feed feed, int position, String from) {
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            KwaiToast.error(getContext(), R.string.toast_net_error)
                    .show();
            return;
        }

        if (!feed.getPhoto().photoId
                .equals(FeedPlayerManager.getInstance().getCurrentPhotoId())) {
            FeedPlayerManager.getInstance().releasePlayer();
        }

        DetailActivity.start(getAttachFragment(), mTabId, feed, position, from);
    }

    /**
     * postLike is sent with the liked value from before the toggle, and the local state flips at
     * once without waiting for a reply. Example: liked=false with 5 likes sends (id, false), then
     * sets liked=true and shows 6 in red.
     */
    private void applyLikeState(Feed feed, ImageView likeIcon, TextView likeCount) {
        mFeedService.postLike(feed.getPhoto().photoId,
                feed.getPhoto().liked);
        feed.getPhoto().liked = !feed.getPhoto().liked;
        if (feed.getPhoto().liked) {
            feed.getCount().likeCount += 1;
            likeCount.setText(CountFormatter.format(feed.getCount().likeCount));
            likeCount.setVisibility(View.VISIBLE);
            likeIcon.setImageResource(R.drawable.ic_article_like);
            likeCount.setTextColor(
                    getContext().getResources().getColor(R.color.common_red_color));
        } else {
            // Unliking clamps at zero. From 1, likeNum is 0, so the count is stored as 0 and
            // hidden. From 0, likeNum is -1, so the count is stored as 0 but its visibility is
            // left as it was.
            int likeNum = feed.getCount().likeCount - 1;
            feed.getCount().likeCount = likeNum >= 0 ? likeNum : 0;
            likeCount.setText(CountFormatter.format(feed.getCount().likeCount));
            if (likeNum == 0) {
                likeCount.setVisibility(View.GONE);
            }
            likeIcon.setImageResource(R.drawable.ic_article_unlike);
            likeCount.setTextColor(
                    getContext().getResources().getColor(R.color.feed_operation_tab_text_color));
        }
    }

    /**
     * The stored flag defaults to false, and its inverse goes to four places in a row: the
     * button's selected state, storage, FeedPlayerManager.setMute and the muted field. The event
     * label is chosen from isMuteEnabled, the value read before the toggle.
     */
    public static void toggleMute(View mMuteBtn) {
        boolean isMuteEnabled = StorageManager.getInstance()
                .getBoolean("mute_enable", false);
        mMuteBtn.setSelected(!isMuteEnabled);
        StorageManager.getInstance()
                .putBoolean("mute_enable", !isMuteEnabled);
        FeedPlayerManager.getInstance().setMuted(!isMuteEnabled);
        FeedPlayerManager.getInstance().muted = !isMuteEnabled;

        KwaiEvent.getIns()
                .legacy()
                .clickEvent()
                .urlPackagePage(285)
                .elementPackageAction2(isMuteEnabled ? "MUTE" : "UNMUTE")
                .log();
    }

    /**
     * Both callbacks ignore photoId and read the current feed, view and timings from the
     * FeedPlayerManager singleton.
     */
    public PlayerEventAdapter mHotPlayerEventAdapter = new PlayerEventAdapter() {
        @Override
        public final void onVideoRelease(String photoId) {
            Feed feed = FeedPlayerManager.getInstance().currentFeed;
            KwaiPlayerView<KwaiPlayerTexture> currentPlayer
                    = FeedPlayerManager.getInstance().playerView;
            if (currentPlayer != null) {
                // The view is reset to READY_TO_PLAY so the next play starts from the initial
                // state.
                currentPlayer.setState(State.READY_TO_PLAY);
            }
            if (feed == null) {
                return;
            }
            long playDuration = FeedPlayerManager.getInstance().playTime;
            long loadingDuration = FeedPlayerManager.getInstance().loadingTime;

            L.i("onVideoRelease",
                    "feed:" + feed.getPhoto().photoId + " playDuration:" + playDuration
                            + " loadingDuration:" + loadingDuration + " duration:"
                            + feed.getPhoto().duration);

            FeedStatsReporter.logVideoStat(mTabId, feed, playDuration, loadingDuration);
        }

        @Override
        public final void onVideoStart(String photoId) {
            Feed feed = FeedPlayerManager.getInstance().currentFeed;
            // Start logging is skipped when the manager has no current feed.
            if (feed != null) {
                FeedStatsReporter.logVideoStart(mTabId, feed);
            }
        }
    };
}
