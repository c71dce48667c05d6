/*
 * Runs the detail screen's top bar: closing the screen with a result, the overflow menu and
 * scroll-linked styling. showMoreDialog offers a delete item to the feed's author and dislike and
 * report items to everyone else. Deleting and disliking both finish the activity with a result
 * that carries a delete flag. Every result is built from the feed currently held by the recycler
 * presenter. On create, image-like posts subscribe to the app bar presenter's offsets, which are
 * turned into a scroll progress for the view.
 */
package xyz.fenverio.lolita.business.detail.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.view.View;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.utils.NetworkUtil;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.network.IRpcService;
import com.google.gson.Gson;
import com.kuaishou.protobuf.log.content.model.nano.ClientContent;
import com.kuaishou.protobuf.log.event.model.nano.ClientEvent;
import com.kwai.android.widget.support.toast.KwaiToast;
import com.yxcorp.gifshow.log.utils.StringUtils;

import java.util.Collections;
import java.util.Locale;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.event.DetailEventReporter;
import xyz.fenverio.lolita.business.detail.viewproxy.DetailTopBarViewProxy;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.IFeedService;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.upload.cache.UploadCache;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;
import xyz.fenverio.lolita.framework.widge.dialog.BizProgressDialog;
import xyz.fenverio.lolita.framework.widge.dialog.MoreDialog;

public class DetailTopBarPresenter extends BasePresenter<DetailTopBarViewProxy> {

    private Feed mFeed;
    // tab id
    private int mTabId;

    /**
     * This index is returned in the result intent so the caller can find the item the screen was
     * opened for.
     */
    private int mInnerItemPosition;
    /**
     * Whenever a result is built, mFeed is replaced with this presenter's feed.
     */
    private DetailRecyclerPresenter mRecyclerPresenter;
    private IFeedService mFeedService;
    private DetailAppBarLayoutPresenter mAppBarLayoutPresenter;

    public DetailTopBarPresenter(DetailTopBarViewProxy proxy, int tabId, int feedPosition, Feed feed,
                                 DetailRecyclerPresenter recyclerPresenter,
                                 DetailAppBarLayoutPresenter appBarLayoutPresenter) {
        super(proxy);
        mTabId = tabId;
        mFeed = feed;
        mInnerItemPosition = feedPosition;
        mRecyclerPresenter = recyclerPresenter;
        // The service is created once here and used only for the delete request.
        mFeedService = ApiFactory.create(getContext(), IFeedService.class);
        mAppBarLayoutPresenter = appBarLayoutPresenter;
    }

    /**
     * Used for a plain close. Unlike delete and dislike, it adds no delete flag to the result.
     */
    public final void finishWithResult() {
        Intent intent = buildResultIntent();
        ((BaseActivity) mView.getContext()).setResult(Activity.RESULT_OK, intent);
        ((BaseActivity) mView.getContext()).finish();
    }

    public final void showMoreDialog() {
        MoreDialog moreDialog = new MoreDialog();
        // Comparing the author's id with the logged-in user's id decides which menu is shown. The
        // matching click handler is set alongside it so that item indexes keep their meaning.
        if (mFeed.getUser().getId().equals(LoginHelper.Companion.getInstance().getUserId())) {
            moreDialog.setItems(getString(R.string.dialog_more_delete_text));
            moreDialog.onItemClickListener = (BizBaseDialog, which) -> deleteFeed(moreDialog, BizBaseDialog, which);
        } else {
            moreDialog.setItems(getString(R.string.feed_more_item_don_t_like),
                    getString(R.string.feed_more_item_report_text));
            moreDialog.onItemClickListener = (BizBaseDialog, which) -> onMoreItemClick(moreDialog, BizBaseDialog, which);
        }
        moreDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "more_dialog");
    }

    /**
     * The owner menu has a single item, so the clicked index is ignored and every click starts a
     * deletion.
     */
    private void deleteFeed(MoreDialog moreDialog, View view, int which) {
        moreDialog.dismissAllowingStateLoss();
        int tabId = DetailTopBarPresenter.this.mTabId;
        Feed feed = DetailTopBarPresenter.this.mFeed;
        ClientEvent.UrlPackage urlPackage = new ClientEvent.UrlPackage();
        urlPackage.category = 9;
        urlPackage.page = 286;
        urlPackage.identity = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId);
        urlPackage.params = DetailEventReporter.buildParams(feed, tabId);

        ClientContent.PhotoPackage elementPackage = new ClientContent.PhotoPackage();
        elementPackage.type = 1;
        // A feed without pass-back data is logged with an empty tag and session id "0".
        elementPackage.tag = StringUtils
                .nullToEmpty(feed.hasPassBack() ? feed.getPassBack().expTag : "");
        elementPackage.sessionId =
                StringUtils.nullToEmpty(feed.hasPassBack() ? feed.getPassBack().llsid : "0");
        elementPackage.photoId = StringUtils.nullToEmpty(feed.getPhoto().photoId);
        elementPackage.authorId = StringUtils
                .nullToEmpty(feed.getUser().getId());

        ClientContent.ContentPackage contentPackage = new ClientContent.ContentPackage();
        contentPackage.photoPackage = elementPackage;

        KwaiEvent.getIns().legacy().clickEvent().urlPackage(urlPackage)
                .elementPackageAction2("DELETE_PHOTO")
                .contentPackage(contentPackage)
                .log();

        // The progress dialog covers the network request and is closed in onComplete.
        BizProgressDialog progressDialog = new BizProgressDialog();
        progressDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(),
                "delete_progress_dialog");

        mFeedService.deleteSinglePicture(mFeed.getPhoto().photoId, new IRpcService.Callback<BizBaseBean>() {
            @Override
            public void onSuccess(BizBaseBean data) {
                // The feed is marked as deleted before the events are published, so subscribers
                // that receive the feed object already see the flag.
                mFeed.setDelete(true);
                // An extra event is published only when the feed is also held in the upload cache.
                if (UploadCache.removeCachedUpload(mFeed)) {
                    EventPublish.publish("EVENT_DELETE_UPLOAD_CACHE_FEED");
                }
                EventPublish.publish("EVENT_DELETE_UPLOAD_FEED", mFeed);

                Intent intent = buildResultIntent();
                intent.putExtra("RESULT_EXTRA_KEY_DELETE_FLAG", true);
                ((BaseActivity) getContext())
                        .setResult(Activity.RESULT_OK, intent);
                ((BaseActivity) getContext()).finish(); // 删除图片并销毁当前Activity
            }

            @Override
            public void onFailure(Exception ex, BizBaseBean data) {
                // On failure only a toast appears and the activity stays open.
                KwaiToast
                        .error(getContext(), R.string.toast_post_feed_delete_failed).show();
            }

            @Override
            public void onComplete(boolean success) {
                progressDialog.dismissAllowingStateLoss();
            }
        });
    }

    private void onMoreItemClick(MoreDialog moreDialog, View view, int which) {
        // The index refers to the non-owner menu, where 0 is dislike and 1 is report; any other
        // index only closes the menu.
        switch (which) {
            case 0:
                DetailEventReporter.reportLoginState(
                        "single_feed_detail_dislike_click", 800,
                        mFeed, mTabId);
                LoginHelper.Companion.getInstance();
                // When checkLogin returns true the action runs immediately; otherwise the same
                // action is handed to checkLogin as a callback.
                if (LoginHelper.checkLogin(15, this::finishAfterDislike)) {
                    finishAfterDislike();
                }
                break;
            case 1:
                DetailEventReporter.reportLoginState(
                        "single_feed_detail_report_click", 815,
                        mFeed, mTabId);
                // Reporting needs a network connection. Without one, a toast is shown and the
                // method returns before the menu is dismissed.
                if (!NetworkUtil.isNetworkConnected(getContext())) {
                    KwaiToast
                            .error(getContext(), R.string.toast_net_error).show();
                    return;
                }
                LoginHelper.Companion.getInstance();
                if (LoginHelper.checkLogin(11, this::openReportPage)) {
                    openReportPage();
                }
                break;
            default:
                break;
        }
        moreDialog.dismissAllowingStateLoss();
    }

    /**
     * Dislike reuses the delete flag, so the caller handles a disliked item the same way as a
     * deleted one.
     */
    private void finishAfterDislike() {
        KwaiToast.success(getContext(), R.string.toast_dislike_success).show();
        Intent intent = buildResultIntent();
        intent.putExtra("RESULT_EXTRA_KEY_DELETE_FLAG", true);
        ((BaseActivity) getContext()).setResult(Activity.RESULT_OK, intent);
        ((BaseActivity) getContext()).finish();
    }

    private void openReportPage() {
        KwaiWebViewActivity.start(getContext(), buildReportUrl(),
                new KwaiWebViewActivity.WebViewParams(getString(R.string.feed_more_item_report_text),
                        true),
                Collections.singletonMap("photo_id", mFeed.getPhoto().photoId));
    }

    private String buildReportUrl() {
        Uri uri = Uri.parse("https://m.app.example/report");
        // The photo id goes into a query parameter, so Uri encoding takes care of any special
        // characters.
        uri = uri.buildUpon().appendQueryParameter("photo_id", "" + mFeed.getPhoto().photoId).build();
        return uri.toString();
    }

    /**
     * mFeed is refreshed from the recycler presenter before serializing, so the JSON result
     * reflects that presenter's copy of the feed. The refreshed value is also what later code in
     * this class reads.
     */
    protected final Intent buildResultIntent() {
        Intent intent = new Intent();
        mFeed = mRecyclerPresenter.mFeed;
        intent.putExtra("RESULT_EXTRA_KEY_FEED_INDEX", mInnerItemPosition);
        intent.putExtra("RESULT_EXTRA_KEY_FEED", new Gson().toJson(mFeed));
        intent.putExtra(
                "RESULT_EXTRA_KEY_TAB_ID", mTabId);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A post counts as image-like when it is wider than it is tall or is not a video. For
        // example, a 1920x1080 video subscribes to offsets, while a 720x1280 video is fixed at
        // progress 0.
        boolean isImagePost = (mFeed.getPhoto().width > mFeed.getPhoto().height) || (mFeed.getPhoto().type != Feed.Photo.Type.VIDEO.ordinal());
        if (isImagePost) {
            // 添加滑动监听
            mAppBarLayoutPresenter.addOffsetListener(this::onAppBarOffsetChanged);
        } else {
            mView.setScrollProgress(0.0f);
        }
    }

    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // An offset of zero or above means the bar is fully expanded, so progress is clamped to 0.
        if (verticalOffset >= 0) {
            mView.setScrollProgress(0.0f);
            return;
        }

        // The negated offset is divided by the bar's height, so an offset of -150 on a 600-pixel
        // bar gives a progress of 0.25.
        float progress = verticalOffset * -1.0f / appBarLayout.getHeight();
        mView.setScrollProgress(progress);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
