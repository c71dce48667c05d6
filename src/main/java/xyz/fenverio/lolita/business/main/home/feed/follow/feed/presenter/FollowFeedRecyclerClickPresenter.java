/*
 * Handles taps on follow-feed items: opening an author's profile or the detail page, liking, and
 * the more menu with its delete or report action. It also reports playback events for the shared
 * video player. Each public handler first checks the network and login as needed. It then calls
 * IFeedService, starts another screen, or publishes an EventPublish event for other components.
 * Liking changes the shared Feed bean and the passed row views in place, so the row is not
 * rebound. Deleting edits the adapter's item list, sends a diff to the adapter, and writes the
 * same list to FeedCache under mTabId.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.feed.presenter;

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

import com.android.kwai.foundation.ab.KwaiAB;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.player.KwaiPlayerTexture;
import com.android.kwai.foundation.player.PlayerEventAdapter;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.State;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import xyz.fenverio.lolita.ab.AbKeys;
import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.guest.GuestProfileActivity;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.IFeedService;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.event.FeedStatsReporter;
import xyz.fenverio.lolita.business.main.home.feed.base.player.FeedPlayerManager;
import xyz.fenverio.lolita.business.main.home.feed.follow.data.FeedCache;
import xyz.fenverio.lolita.business.main.home.feed.follow.feed.adapter.FollowFeedAdapter;
import xyz.fenverio.lolita.business.main.home.feed.follow.presenter.BaseFollowRecyclerClickPresenter;
import xyz.fenverio.lolita.business.upload.cache.UploadCache;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;
import xyz.fenverio.lolita.framework.data.CountFormatter;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;
import xyz.fenverio.lolita.framework.widge.dialog.BizProgressDialog;
import xyz.fenverio.lolita.framework.widge.dialog.MoreDialog;

public class FollowFeedRecyclerClickPresenter
        extends BaseFollowRecyclerClickPresenter<FollowFeedAdapter> {
    private IFeedService mFeedService;

    /**
     * Listens to the shared player. Feed and timings are read from the FeedPlayerManager singleton
     * when each event fires, so they belong to whatever feed the manager holds at that moment.
     */
    public PlayerEventAdapter mFollowPlayerEventAdapter = new PlayerEventAdapter() {

        @Override
        public final void onVideoRelease(String photoId) {
            Feed feed = FeedPlayerManager.getInstance().currentFeed;
            KwaiPlayerView<KwaiPlayerTexture> kwaiPlayerView = FeedPlayerManager.getInstance().playerView;
            if (kwaiPlayerView != null) {
                // Puts the view back in its ready-to-play state after release, so the row shows it
                // can be played again.
                kwaiPlayerView.setState(State.READY_TO_PLAY);
            }
            if (feed == null) {
                return;
            }
            // Play and loading times come from the manager and are logged next to the photo's own
            // duration before the release is reported for this tab.
            long playTime = FeedPlayerManager.getInstance().playTime;
            long loadingTime = FeedPlayerManager.getInstance().loadingTime;
            L.i("onVideoRelease", "feed:" + feed.getPhoto().photoId + " playDuration:" + playTime +
                    " loadingDuration:" + loadingTime + " duration:" + feed.getPhoto().duration);
            FeedStatsReporter.logVideoStat(mTabId, feed, playTime, loadingTime);
        }

        @Override
        public final void onVideoStart(String photoId) {
            Feed feed = FeedPlayerManager.getInstance().currentFeed;
            // A start is reported only when the manager has a current feed.
            if (feed != null) {
                FeedStatsReporter.logVideoStart(mTabId, feed);
            }
        }
    };

    public FollowFeedRecyclerClickPresenter(BasePresenter basePresenter, int tabId) {
        super(basePresenter, tabId);
        // Created once per presenter; both deletion and like calls use this service.
        mFeedService = ApiFactory.create(getContext(), IFeedService.class);
    }

    /**
     * 作者id点击事件
     */
    public final void openAuthorProfile(Feed feed, int position) {
        // Compares the author's id with the logged-in user's id. For one's own post, an event
        // switches to the profile page; for anyone else, the guest profile opens with the tab id
        // and list position.
        if (feed.getUser().getId().equals(LoginHelper.LoginManager.getInstance().getUserId())) {
            EventPublish.publish("EVENT_REQUEST_PAGE_SWITCH", "page_profile");
        } else {
            GuestProfileActivity.startWithFeed(getAttachFragment(), feed, mTabId, position);
        }
    }

    /**
     * 点赞事件
     */
    public final void onLikeClicked(ImageView imageView, TextView countView, Feed feed) {
        // Stats use the state before the toggle, so tapping an unliked photo reports a like even
        // if the network check below fails and nothing changes.
        if (!feed.getPhoto().liked) {
            FeedStatsReporter.logLikeClick(mTabId, feed);
        } else {
            FeedStatsReporter.logUnlikeClick(mTabId, feed);
        }

        if (!NetworkUtil.isNetworkConnected(getContext())) {
            KwaiToast.error(getContext(), R.string.toast_net_error).show();
        } else {
            // Users in this experiment group toggle the like with no login check at all.
            if (KwaiAB.read(AbKeys.Login.LIKE_WITHOUT_LOGIN.first)
                    .isGroup(AbKeys.Login.LIKE_WITHOUT_LOGIN.second)) {
                toggleLike(feed, imageView, countView);
                return;
            }

            // 已登录直接点赞，否则登录后回调点赞
            LoginHelper.LoginManager.getInstance();
            // The deferred callback captures the views from this tap, so after login it updates
            // the same row views.
            if (LoginHelper.checkLogin(18, () -> likeAfterLogin(feed, imageView, countView))) {
                toggleLike(feed, imageView, countView);
            }
        }

    }

    /**
     * 登录后点赞事件
     */
    private void likeAfterLogin(Feed feed, ImageView imageView, TextView countView) {
        toggleLike(feed, imageView, countView);
    }

    /**
     * 更多按钮点击事件
     */
    public final void showMoreDialog(final Feed feed, final int position, final int innerPosition) {
        // The click is reported before the dialog is built, whichever item is later chosen.
        FeedStatsReporter.logMoreClick(mTabId, feed);

        final MoreDialog moreDialog = new MoreDialog();
        // Only one item is ever added. A tap on the dialog runs the single action chosen here:
        // delete for the user's own post, report otherwise.
        if (feed.getUser().getId().equals(LoginHelper.LoginManager.getInstance().getUserId())) {
            moreDialog.addItem(getString(R.string.dialog_more_delete_text));
            moreDialog.onItemClickListener = (view, which) -> deleteFeed(moreDialog, feed, position, innerPosition, view, which);
        } else {
            moreDialog.addItem(getString(R.string.feed_more_item_report_text));
            moreDialog.onItemClickListener = (view, which) -> reportFeed(moreDialog, feed, view, which);
        }
        // getContext() must be a BaseActivity, because its fragment manager hosts the dialog.
        moreDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "more_dialog");
    }

    /**
     * 删除帖子
     */
    private void deleteFeed(MoreDialog moreDialog, final Feed feed, int position, int innerPosition, View view, int which) {
        moreDialog.dismissAllowingStateLoss();
        FeedStatsReporter.logDeletePhoto(mTabId, feed);

        // With no adapter, the menu is already dismissed and the delete already reported, but no
        // server request is made.
        if (mAdapter != null) {
            final BizProgressDialog progressDialog = new BizProgressDialog();
            // The progress dialog stays up until onComplete dismisses it.
            progressDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(),
                    "delete_loading_dialog");
            mFeedService.deleteSinglePicture(feed.getPhoto().photoId,
                    new IRpcService.Callback<BizBaseBean>() {
                        @Override
                        public final void onFailure(Exception exc, BizBaseBean cmBaseBean) {
                            KwaiToast.error(getContext(), R.string.toast_post_feed_delete_failed)
                                    .show();
                        }

                        @Override
                        public final void onSuccess(BizBaseBean cmBaseBean) {
                            // Marks the shared bean as deleted, so other holders of the same Feed
                            // object see the new state.
                            feed.setDelete(true);
                            if (mAdapter != null) {
                                // The feed is removed from the adapter's list by equality. The
                                // diff against the adapter's data updates only the removed row,
                                // and the same list is saved to the tab's cache so a reload does
                                // not bring the post back.
                                List<Feed> innerItemDataListBeNewone =
                                        ((FollowFeedAdapter) mAdapter).getInnerItemDataListBeNewone();
                                innerItemDataListBeNewone.remove(feed);
                                KwaiDiffUtil.Instance.newIns().
                                        calculateDiffInnerItemAndUpdate(mAdapter,
                                                innerItemDataListBeNewone).dispatchUpdatesToAdapter
                                        ();
                                FeedCache.save(mTabId, innerItemDataListBeNewone);
                                // An empty list asks this tab to refresh. Otherwise, an event
                                // hides the no-data view.
                                if (innerItemDataListBeNewone.isEmpty()) {
                                    EventPublish.publish("EVENT_REQUEST_FEED_REFRESH" + mTabId);
                                } else {
                                    EventPublish.publish("EVENT_FOLLOW_FEED_NO_DATA_GONE");
                                }
                                // The upload-cache event fires only for feeds UploadCache held (removed from there).
                                // The delete event that carries the feed fires every time.
                                if (UploadCache.removeCachedUpload(feed)) {
                                    EventPublish.publish("EVENT_DELETE_UPLOAD_CACHE_FEED");
                                }
                                EventPublish.publish("EVENT_DELETE_UPLOAD_FEED", feed);
                            }
                        }

                        @Override
                        public final void onComplete(boolean success) {
                            progressDialog.dismissAllowingStateLoss();
                        }
                    });
        }
    }

    /**
     * 举报帖子
     */
    private void reportFeed(MoreDialog moreDialog, final Feed feed, View view, int which) {
        // The network is checked before dismissing, so when offline the menu stays open and a
        // toast appears.
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            KwaiToast.error(getContext(), R.string.toast_net_error).show();
        } else {
            moreDialog.dismissAllowingStateLoss();
            FeedStatsReporter.logReportClick(mTabId, feed);

            LoginHelper.LoginManager.getInstance();
            // The report page opens at once when checkLogin returns true; otherwise the callback
            // opens it.
            if (LoginHelper.checkLogin(0, () -> openReportPage(feed))) {
                openReportPage(feed);
            }
        }
    }

    /**
     * 打开举报页面
     */
    private void openReportPage(Feed feed) {
        String reportUrl = buildReportUrl(feed);
        KwaiWebViewActivity.WebViewParams webViewParams = new KwaiWebViewActivity.WebViewParams(
                getString(R.string.feed_more_item_report_text), true);

        // The photo id goes both into the URL query and into the extra map given to the web view.
        Map map = Collections.singletonMap("photo_id", feed.getPhoto().photoId);
        KwaiWebViewActivity.start(getContext(), reportUrl, webViewParams, map);
    }

    /**
     * 切换动画播放
     */
    public static void toggleAnimation(View textView, Animatable animatable) {
        // A null animatable does nothing. A running one is stopped and the view is shown; a
        // stopped one is started and the view is hidden. INVISIBLE keeps the view's layout space.
        if (animatable != null) {
            if (animatable.isRunning()) {
                animatable.stop();
                textView.setVisibility(View.VISIBLE);
            } else {
                animatable.start();
                textView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 构建举报网页
     */
    private static String buildReportUrl(Feed feed) {
        String url = "https://m.host.example/report";
        // The photo id is added as a query parameter, and Uri.Builder encodes it. Concatenation
        // with "" turns the id into a string.
        Uri.Builder buildUpon = Uri.parse(url).buildUpon();
        buildUpon.appendQueryParameter("photo_id", "" + feed.getPhoto().photoId);
        return buildUpon.toString();
    }

    /**
     * 打开详情页
     */
    public final void openDetailPage(Feed feed, int params, String position) {
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            KwaiToast.error(getContext(), R.string.toast_net_error).show();
        } else {
            // The player is released only when the detail page is for a different photo than the
            // one playing, so the current video is not released by opening its own detail page.
            if (!feed.getPhoto().photoId.equals(FeedPlayerManager.getInstance().getCurrentPhotoId())) {
                FeedPlayerManager.getInstance().releasePlayer();
            }

            DetailActivity.start(getAttachFragment(), mTabId, feed, params, position);
        }
    }

    /**
     * 点赞
     */
    private void toggleLike(Feed feed, ImageView imageView, TextView countView) {
        // Sends the old liked value, then flips the local flag without waiting for a reply. The UI
        // below changes at once.
        mFeedService.postLike(feed.getPhoto().photoId, feed.getPhoto().liked);
        feed.getPhoto().liked = !feed.getPhoto().liked;
        if (feed.getPhoto().liked) {
            // Example: 4 likes become 5, the count view shows the formatted 5, and the icon and
            // text turn red.
            feed.getCount().likeCount = feed.getCount().likeCount + 1;

            countView.setText(CountFormatter.format(feed.getCount().likeCount));
            countView.setVisibility(View.VISIBLE);

            imageView.setImageResource(R.drawable.ic_article_like);
            countView.setTextColor(getContext().getResources().getColor
                    (R.color.common_red_color));
        } else {
            // Example: 1 like gives top 0, the stored count becomes 0, and the count view is
            // hidden. Math.max keeps the stored count from going below 0.
            int top = feed.getCount().likeCount - 1;
            feed.getCount().likeCount = Math.max(top, 0);
            countView.setText(CountFormatter.format(feed.getCount().likeCount));
            if (top == 0) {
                countView.setVisibility(View.GONE);
            }

            imageView.setImageResource(R.drawable.ic_article_unlike);
            countView.setTextColor(getContext().getResources().getColor
                    (R.color.feed_operation_tab_text_color));
        }
    }
}
