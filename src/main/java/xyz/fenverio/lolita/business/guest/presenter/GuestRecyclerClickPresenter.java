/*
 * Handles the taps on a guest-profile feed list (like, more/report, follow, chat, opening the
 * detail page, pausing) plus player callbacks that log completion and playback statistics. Each
 * handler logs a click event, usually checks the network, and for actions needing an account calls
 * LoginHelper.LoginManager.prepare() then LoginHelper.checkLogin with a lambda that re-enters the
 * action. Playback state is read from the FeedPlayerManager singleton rather than kept here.
 * Follow results reach the list by diffing a Gson-made copy of the header profile into mAdapter,
 * while likes mutate the Feed and the passed views in place.
 */
package xyz.fenverio.lolita.business.guest.presenter;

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
import com.android.kwai.foundation.ab.KwaiAB;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.player.KwaiPlayerTexture;
import com.android.kwai.foundation.player.PlayerEventAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kuaishou.protobuf.log.event.model.nano.ClientEvent;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.State;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.toast.KwaiToast;
import com.kwai.kanas.core.KanasLogger;
import com.kwai.kanas.event.TaskEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import xyz.fenverio.lolita.ab.AbKeys;
import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.guest.adapter.GuestRecyclerAdapter;
import xyz.fenverio.lolita.business.guest.log.FeedEventLogger;
import xyz.fenverio.lolita.business.guest.viewproxy.GuestRecyclerViewProxy;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.IFeedService;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.player.FeedPlayerManager;
import xyz.fenverio.lolita.business.main.profile.apis.bean.ProfileBean;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;
import xyz.fenverio.lolita.framework.data.CountFormatter;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.flutter.KwaiFlutterActivity;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;
import xyz.fenverio.lolita.framework.widge.dialog.BizProgressDialog;
import xyz.fenverio.lolita.framework.widge.dialog.MoreDialog;

public class GuestRecyclerClickPresenter extends BasePresenter<GuestRecyclerViewProxy> {
    /**
     * Player listener for the guest list; both callbacks read the playing feed and timings from
     * FeedPlayerManager, so they describe whatever feed the manager last recorded, not a feed
     * passed in.
     */
    public PlayerEventAdapter mGuestPlayerEventAdapter = new PlayerEventAdapter() {
        @Override
        public final void onCompleted(String photoId) {
            Feed feed = FeedPlayerManager.getInstance().currentFeed;
            // Completion is logged only while the manager still holds a current feed.
            if (feed != null) {
                KwaiEvent.getIns().legacy().showEvent()
                        .elementPackageName("play_completed_show")
                        .elementPackageType(1)
                        .urlPackagePage(4)
                        .urlPackageParams(FeedEventLogger.buildPhotoParams(feed))
                        .contentPackage(FeedEventLogger.buildContentPackage(feed))
                        .log();
            }
        }

        @Override
        public final void onVideoRelease(String photoId) {
            Feed feed = FeedPlayerManager.getInstance().currentFeed;

            KwaiPlayerView<KwaiPlayerTexture> kwaiPlayerView = FeedPlayerManager.getInstance().playerView;
            if (kwaiPlayerView != null) {
                // Puts the shared player view back to READY_TO_PLAY as soon as the player is
                // released, before any logging.
                kwaiPlayerView.setState(State.READY_TO_PLAY);
            }

            if (feed == null) {
                return;
            }
            long playDuration = FeedPlayerManager.getInstance().playTime;
            long loadingDuration = FeedPlayerManager.getInstance().loadingTime;
            L.i("onVideoRelease",
                    "feed:" + feed.getPhoto().photoId + " playDuration:" + playDuration + " loadingDuration:" + loadingDuration + " " + "duration:" + feed.getPhoto().duration);

            // Category and page are both 4, the same page value used by the other events in this
            // class.
            ClientEvent.UrlPackage urlPackage = new ClientEvent.UrlPackage();
            urlPackage.category = 4;
            urlPackage.page = 4;
            urlPackage.params = FeedEventLogger.buildPhotoParams(feed);

            // Photo duration arrives as a string; a value that does not parse, such as "abc" or
            // null, leaves endTime at 0 instead of aborting the stat log, while "15000" reports
            // 15000.
            long endTime = 0;
            try {
                endTime = Long.parseLong(feed.getPhoto().duration);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reports the played and buffering times measured by the manager next to the photo's
            // own duration and its resolved video URL.
            KwaiEvent.getIns().legacy().videoStatEvent()
                    .mediaType(1)
                    .duration(endTime)
                    .bufferDuration(loadingDuration)
                    .playedDuration(playDuration)
                    .playUrl(ImageUrls.toUri(feed.getPhoto().url).toString())
                    .sPhotoId(feed.getPhoto().photoId)
                    .urlPackage(urlPackage)
                    .log();
        }
    };

    /**
     * RPC client created in both constructors from the presenter context; used for like, follow
     * and unfollow requests.
     */
    private IFeedService mFeedService;
    /**
     * Set only by the two-argument constructor; when null, the follow callbacks skip updating the
     * feed's user and only refresh the adapter.
     */
    Feed mFeed;
    /**
     * Adapter that the follow callbacks diff the updated profile header into.
     */
    GuestRecyclerAdapter mAdapter;

    public GuestRecyclerClickPresenter(GuestRecyclerPresenter presenter, Feed feed) {
        super(presenter);
        mFeed = feed;
        mFeedService = ApiFactory.create(getContext(), IFeedService.class);
    }

    public GuestRecyclerClickPresenter(GuestRecyclerPresenter presenter) {
        super(presenter);
        mFeedService = ApiFactory.create(getContext(), IFeedService.class);
    }

    /**
     * Logs action 307 when the photo is already liked and 306 otherwise, before the network and
     * login checks, so offline taps are still logged even though the toggle itself needs a
     * connection.
     */
    public final void onLikeClicked(ImageView imageView, TextView textView, Feed feed) {
        if (!feed.getPhoto().liked) {
            KwaiEvent.getIns().legacy().clickEvent()
                    .urlPackagePage(4)
                    .elementPackageAction(306)
                    .urlPackageParams(FeedEventLogger.buildPhotoParams(feed))
                    .contentPackage(FeedEventLogger.buildContentPackage(feed))
                    .log();
        } else {
            KwaiEvent.getIns().legacy().clickEvent()
                    .urlPackagePage(4)
                    .elementPackageAction(307)
                    .urlPackageParams(FeedEventLogger.buildPhotoParams(feed))
                    .contentPackage(FeedEventLogger.buildContentPackage(feed))
                    .log();
        }

        if (!NetworkUtil.isNetworkConnected(getContext())) {
            KwaiToast.error(getContext(), R.string.toast_net_error).show();
            return;
        }

        // Users in this AB group may like without logging in.
        boolean isGroup = KwaiAB.read(AbKeys.Login.LIKE_WITHOUT_LOGIN.first).isGroup(AbKeys.Login.LIKE_WITHOUT_LOGIN.second.intValue());
        // Outside the group the like waits on the login check: a true result toggles now,
        // otherwise the lambda is handed to checkLogin (with argument 18) as the deferred action.
        if (isGroup) {
            toggleLike(feed, imageView, textView);
        } else {
            LoginHelper.LoginManager.prepare();
            if (LoginHelper.checkLogin(18, () -> runLikeAfterLogin(feed, imageView, textView))) {
                toggleLike(feed, imageView, textView);
            }
        }
    }

    /**
     * Deferred like action; it toggles directly rather than re-entering onLikeClicked, so neither
     * the click log nor the network check repeats.
     */
    private void runLikeAfterLogin(Feed feed, ImageView imageView, TextView textView) {
        toggleLike(feed, imageView, textView);
    }

    /**
     * Opens a menu holding a single report item, so only index 0 matters in the click handler. The
     * context must be a BaseActivity, since its fragment manager hosts the dialog.
     */
    public final void showMoreDialog(Feed feed) {
        KwaiEvent.getIns().legacy().clickEvent()
                .urlPackagePage(4)
                .elementPackageAction(837)
                .contentPackage(FeedEventLogger.buildContentPackage(feed))
                .urlPackageParams(FeedEventLogger.buildPhotoParams(feed))
                .log();

        MoreDialog moreDialog = new MoreDialog();
        moreDialog.addItem(getString(R.string.feed_more_item_report_text));
        moreDialog.onItemClickListener = (view, which) -> onMoreDialogItemClick(moreDialog, feed, view, which);
        moreDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "more_dialog");
    }

    private void onMoreDialogItemClick(MoreDialog moreDialog, Feed feed, View view, int which) {
        // The menu closes on any tap, allowing state loss so dismissal still works after the
        // activity has saved its state.
        moreDialog.dismissAllowingStateLoss();
        if (which == 0) {
            KwaiEvent.getIns().legacy().clickEvent()
                    .urlPackagePage(4)
                    .elementPackageAction(815)
                    .contentPackage(FeedEventLogger.buildContentPackage(feed))
                    .urlPackageParams(FeedEventLogger.buildPhotoParams(feed))
                    .log();
            if (!NetworkUtil.isNetworkConnected(getContext())) {
                KwaiToast.error(getContext(), R.string.toast_net_error).show();
                return;
            }

            LoginHelper.LoginManager.prepare();
            // When already logged in the report page opens at once; otherwise openReportPage is
            // passed as the deferred action and opens the same page with the same title and
            // photo_id map.
            if (LoginHelper.checkLogin(0, () -> openReportPage(feed))) {
                KwaiWebViewActivity.start(getContext(),
                        buildReportUrl(feed),
                        new KwaiWebViewActivity.WebViewParams(getString(R.string.feed_more_item_report_text), true),
                        Collections.singletonMap("photo_id", feed.getPhoto().photoId));
            }
        }
    }

    /**
     * Same launch as the logged-in path in onMoreDialogItemClick; change both together if the
     * report page arguments change.
     */
    private void openReportPage(Feed feed) {
        KwaiWebViewActivity.start(getContext(),
                buildReportUrl(feed),
                new KwaiWebViewActivity.WebViewParams(getString(R.string.feed_more_item_report_text), true),
                Collections.singletonMap("photo_id", feed.getPhoto().photoId));
    }

    /**
     * Flips the animation: a running one is stopped and loadingView shown, a stopped one is
     * started and loadingView hidden as INVISIBLE, keeping its layout space. A null animatable
     * leaves the view untouched.
     */
    public static void toggleLoadingAnimation(View loadingView, Animatable animatable) {
        if (animatable == null) {
            return;
        }

        if (animatable.isRunning()) {
            animatable.stop();
            loadingView.setVisibility(View.VISIBLE);
        } else {
            animatable.start();
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Deferred login action that re-runs onFollowClick in full, so the follow state is read again
     * after login.
     */
    private void runFollowAfterLogin(View view, int position, ProfileBean.ProfileInfo info) {
        onFollowClick(view, position, info);
    }

    public final void onFollowClick(View view, int position, ProfileBean.ProfileInfo profileInfo) {
        LoginHelper.LoginManager.prepare();
        if (LoginHelper.checkLogin(0, () -> runFollowAfterLogin(view, position, profileInfo))) {
            BizProgressDialog progressDialog;
            // The current state picks the call: following leads to unfollow, otherwise follow. The
            // view stays unclickable and a non-cancellable progress dialog shows until onComplete,
            // which blocks a second request while one is in flight.
            if (profileInfo.isFollowing()) {
                view.setClickable(false);
                progressDialog = new BizProgressDialog();
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show(getAttachActivity().getSupportFragmentManager(), "follow_laoding_dialog");

                mFeedService.unfollow(profileInfo.getUserId(), new IRpcService.Callback<BizBaseBean>() {
                    @Override
                    public void onSuccess(BizBaseBean baseBean) {
                        if (mFeed != null) {
                            mFeed.getUser().setFollowing(false);
                        }

                        // The header is cloned through a Gson round trip so the diff compares a
                        // distinct object against the adapter's item; for example 10 fans become 9
                        // with following false.
                        ProfileBean.ProfileInfo copy = new Gson().fromJson(new Gson().toJson(profileInfo),
                                ProfileBean.ProfileInfo.class);
                        copy.setFansCount(copy.getFansCount() - 1);
                        copy.setFollowing(false);
                        KwaiDiffUtil.Instance.newIns()
                                .calculateDiffHeaderAndUpdate(mAdapter, Collections.singletonList(copy))
                                .dispatchUpdatesToAdapter();
                    }

                    @Override
                    public void onFailure(Exception exception, BizBaseBean baseBean) {
                        // On failure the previous state is restored on the feed and in the header
                        // copy, with the fan count left unchanged.
                        if (mFeed != null) {
                            mFeed.getUser().setFollowing(true);
                        }
                        ProfileBean.ProfileInfo copy = new Gson().fromJson(new Gson().toJson(profileInfo),
                                ProfileBean.ProfileInfo.class);
                        copy.setFollowing(true);
                        KwaiDiffUtil.Instance.newIns()
                                .calculateDiffHeaderAndUpdate(mAdapter, Collections.singletonList(copy))
                                .dispatchUpdatesToAdapter();
                        KwaiToast.error(getContext(), R.string.toast_net_error).show();
                    }

                    @Override
                    public void onComplete(boolean succ) {
                        // Runs after either success or failure, re-enabling the button and closing
                        // the dialog created above.
                        view.setClickable(true);
                        progressDialog.dismissAllowingStateLoss();
                    }
                });
                // Logged right after the request is sent, not when it finishes; false marks an
                // unfollow.
                FeedEventLogger.logClickWithExtra(false, profileInfo.getUserId());
            } else {
                view.setClickable(false);
                progressDialog = new BizProgressDialog();
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show(getAttachActivity().getSupportFragmentManager(), "follow_laoding_dialog");
                mFeedService.follow(profileInfo.getUserId(), new IRpcService.Callback<BizBaseBean>() {
                    @Override
                    public void onSuccess(BizBaseBean baseBean) {
                        if (mFeed != null) {
                            mFeed.getUser().setFollowing(true);
                        }

                        ProfileBean.ProfileInfo copy = new Gson().fromJson(new Gson().toJson(profileInfo),
                                ProfileBean.ProfileInfo.class);
                        // Mirror of the unfollow path: 10 fans become 11 with following true.
                        copy.setFansCount(copy.getFansCount() + 1);
                        copy.setFollowing(true);
                        KwaiDiffUtil.Instance.newIns()
                                .calculateDiffHeaderAndUpdate(mAdapter, Collections.singletonList(copy))
                                .dispatchUpdatesToAdapter();
                    }

                    @Override
                    public void onFailure(Exception exception, BizBaseBean baseBean) {
                        if (mFeed != null) {
                            mFeed.getUser().setFollowing(false);
                        }
                        ProfileBean.ProfileInfo copy = new Gson().fromJson(new Gson().toJson(profileInfo),
                                ProfileBean.ProfileInfo.class);
                        copy.setFollowing(false);
                        KwaiDiffUtil.Instance.newIns()
                                .calculateDiffHeaderAndUpdate(mAdapter, Collections.singletonList(copy))
                                .dispatchUpdatesToAdapter();
                        // A result of 109 shows the server's own error message; any other failure,
                        // or a null body, shows the generic network toast.
                        if (baseBean != null && baseBean.getResult() == 109) {
                            KwaiToast.error(getContext(), baseBean.getErrorMessage()).show();
                        } else {
                            KwaiToast.error(getContext(), R.string.toast_net_error).show();
                        }
                    }

                    @Override
                    public void onComplete(boolean succ) {
                        view.setClickable(true);
                        progressDialog.dismissAllowingStateLoss();
                    }
                });
                // true marks a follow in the click log.
                FeedEventLogger.logClickWithExtra(true, profileInfo.getUserId());
            }
        }
    }

    private void runChatAfterLogin(View view, int position, ProfileBean.ProfileInfo info) {
        onChatClick(view, position, info);
    }

    /**
     * Opens the Flutter chat_single route with the target id, name and first avatar URL once login
     * passes; the same to_user_id JSON params go to both the legacy click event and Kanas, each
     * named CLICK_CHART.
     */
    public final void onChatClick(View view, int position, ProfileBean.ProfileInfo head) {
        LoginHelper.LoginManager.prepare();
        if (LoginHelper.checkLogin(0, () -> runChatAfterLogin(view, position, head))) {
            Map<String, String> param = new HashMap<>();
            param.put("targetId", head.getUserId());
            param.put("targetUserName", head.getName());
            param.put("targetUserAvatar", ImageUrls.getHeadUrl(head.getHead()));
            KwaiFlutterActivity.start(getContext(), "chat_single", param);

            String userId = head.getUserId();
            ClientEvent.ElementPackage clickPackage = new ClientEvent.ElementPackage();
            clickPackage.name = "CLICK_CHART";
            JsonObject params = new JsonObject();
            params.addProperty("to_user_id", userId);
            clickPackage.params = params.toString();
            KwaiEvent.getIns().legacy().clickEvent()
                    .urlPackagePage2("PROFILE")
                    .elementPackage(clickPackage)
                    .log();
            KanasLogger.INSTANCE.log(
                    TaskEvent.builder().type(1).action("CLICK_CHART").params(clickPackage.params).build());
        }
    }

    /**
     * Adds photo_id as a query parameter; the string concatenation turns a null id into the text
     * null rather than throwing.
     */
    private static String buildReportUrl(Feed feed) {
        Uri uri = Uri.parse("https://m.app.example/report").buildUpon()
                .appendQueryParameter("photo_id", "" + feed.getPhoto().photoId).build();
        return uri.toString();
    }

    public final void openDetail(Feed feed, int position, String extraEventName) {
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            KwaiToast.error(getContext(), R.string.toast_net_error).show();
            return;
        }

        String photoId = feed.getPhoto().photoId;

        String currentPhotoId = FeedPlayerManager.getInstance().getCurrentPhotoId();
        // The player is released unless the detail opens the photo already playing, which keeps
        // its player. photoId must be non-null, since equals is called on it.
        if (!photoId.equals(currentPhotoId)) {
            FeedPlayerManager.getInstance().releasePlayer();
        }

        DetailActivity.start(getAttachActivity(), -9999, feed, position, extraEventName,
                1000);
    }

    private void toggleLike(Feed feed, ImageView likeView, TextView countText) {
        // The request carries the liked state from before the flip below; the UI then updates at
        // once without waiting for a reply.
        mFeedService.postLike(feed.getPhoto().photoId, feed.getPhoto().liked);
        feed.getPhoto().liked = !feed.getPhoto().liked;

        if (feed.getPhoto().liked) {
            // Liking: a count of 4 becomes 5, the text is shown in red, and +1 is published to
            // refresh the profile's like info.
            int newCount = feed.getCount().likeCount + 1;
            feed.getCount().likeCount = newCount;
            countText.setText(CountFormatter.format(newCount));
            countText.setVisibility(View.VISIBLE);
            likeView.setImageResource(R.drawable.ic_article_like);
            countText.setTextColor(getContext().getResources().getColor(R.color.common_red_color));
            EventPublish.publish("EVENT_GUEST_PROFILE_REFRESH_USER_LIKE_INFO", 1);
        } else {
            int newCount = feed.getCount().likeCount - 1;
            // Unliking clamps at zero: a count of 1 becomes 0 and the text is hidden, while 5
            // becomes 4 and stays visible. The published -1 mirrors the +1 above.
            feed.getCount().likeCount = newCount >= 0 ? newCount : 0;
            countText.setText(CountFormatter.format(feed.getCount().likeCount));
            if (newCount == 0) {
                countText.setVisibility(View.GONE);
            }
            likeView.setImageResource(R.drawable.ic_article_unlike);
            countText.setTextColor(getContext().getResources().getColor(R.color.feed_operation_tab_text_color));
            EventPublish.publish("EVENT_GUEST_PROFILE_REFRESH_USER_LIKE_INFO", -1);
        }
    }

    /**
     * Static, so it runs without a presenter instance; pauses the shared player through
     * FeedPlayerManager and logs the pause click with action 323.
     */
    public static void onVideoPaused(Feed feed) {
        FeedPlayerManager.getInstance().pause(false);
        KwaiEvent.getIns().legacy().clickEvent()
                .elementPackageName("profile_photo_pause")
                .elementPackageType(1)
                .elementPackageAction(323)
                .urlPackagePage(4)
                .urlPackageParams(FeedEventLogger.buildPhotoParams(feed))
                .contentPackage(FeedEventLogger.buildContentPackage(feed))
                .log();
    }
}
