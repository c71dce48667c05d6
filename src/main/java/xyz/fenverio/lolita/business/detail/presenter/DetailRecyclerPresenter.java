/*
 * Drives the comment list on a feed detail screen. On create it shows mFeed as the header, fetches
 * the first 20 comments and diffs them into the adapter. It then keeps the header, the comment
 * rows and the footer in step as the user adds or replies to comments, likes comments or the feed,
 * copies, reports or deletes comments. Every count change puts a fresh mFeed clone (or, for feed
 * likes, the passed feed) into the tab's cached feed list at mCachePosition, then redraws the
 * header. The adapter is copied from the view in onCreate, so most methods need that to have run
 * first. onDestroy cancels a pending fetch and drops the cached comment draft for the photo.
 */
package xyz.fenverio.lolita.business.detail.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.utils.L;
import cn.xuhao.android.lib.utils.NetworkUtil;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.android.kwai.foundation.ab.KwaiAB;
import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.player.KwaiPlayerTexture;
import com.android.kwai.foundation.player.PlayerEventAdapter;
import com.kuaishou.protobuf.log.content.model.nano.ClientContent;
import com.kuaishou.protobuf.log.event.model.nano.ClientEvent;
import com.kwai.android.widget.support.dialog.KwaiDialog;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.State;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.fenverio.lolita.ab.AbKeys;
import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.CommentInputDialog;
import xyz.fenverio.lolita.business.detail.CommentMenuDialog;
import xyz.fenverio.lolita.business.detail.topbar.CommentAdapter;
import xyz.fenverio.lolita.business.detail.apis.ICommentService;
import xyz.fenverio.lolita.business.detail.apis.bean.AddResponseBean;
import xyz.fenverio.lolita.business.detail.apis.bean.CommentsBean;
import xyz.fenverio.lolita.business.detail.apis.bean.DeleteResponseBean;
import xyz.fenverio.lolita.business.detail.apis.bean.FlagPair;
import xyz.fenverio.lolita.business.detail.event.DetailEventReporter;
import xyz.fenverio.lolita.business.detail.viewproxy.DetailRecyclerViewProxy;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.IFeedService;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.player.FeedPlayerManager;
import xyz.fenverio.lolita.framework.data.CountFormatter;
import xyz.fenverio.lolita.framework.data.ResourceUtils;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.framework.net.NetErrorHelper;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

/**
 * 详情Recycler Presenter
 */
public class DetailRecyclerPresenter extends BasePresenter<DetailRecyclerViewProxy> {

    /**
     * Taken from the view in onCreate and null before that, which is why the footer methods return
     * early on null.
     */
    CommentAdapter mAdapter;
    public  RecyclerView.OnScrollListener mRecyclerListener;

    private IFeedService mFeedService;
    public ICommentService mCommentServices;
    /**
     * Handle of the first-page comment fetch. It is set in onCreate, set to null in onComplete and
     * cancelled in onDestroy if still set.
     */
    public ICancelFeature mICancelFeature;
    public Feed mFeed;
    /**
     * The latest comment page received. onCreate's callback stores it after merging in comments
     * that were already in the adapter.
     */
    public CommentsBean mLastCommentsBean;
    public boolean isSlidingToLast;
    /**
     * True from the start of the first-page fetch until its onComplete runs, whether it succeeded,
     * failed or was cancelled.
     */
    public boolean isFetching;
    /**
     * Tab the feed came from. It goes into event reports and is the suffix of the feed cache key;
     * the values -9999 and -9998 turn cache writes off.
     */
    public int mTabId;
    /**
     * Index of this feed in the tab's cached feed list; cacheFeed replaces the entry at this
     * index.
     */
    private int mCachePosition;
    /**
     * Shared by the comment dialog and the reply dialog, so every successful post is inserted into
     * the list the same way.
     */
    CommentInputDialog.OnCommentAddedListener mOnCommentSuccessListener =
            (addResponseBean) -> addLocalComment(addResponseBean);

    /**
     * Only stores its arguments and builds the comment and feed service clients; nothing is
     * fetched or drawn until onCreate.
     */
    public DetailRecyclerPresenter(DetailRecyclerViewProxy view, Feed feed, int tabId, int adapterPosition) {
        super(view);
        mFeed = feed;
        mTabId = tabId;
        mCachePosition = adapterPosition;
        mCommentServices = ApiFactory.create(getContext(), ICommentService.class);
        mFeedService = ApiFactory.create(getContext(), IFeedService.class);
    }

    /**
     * Turns the server's add response and the signed-in user's profile into a comment row at the
     * top of the list, then raises the comment count by one. Does nothing when there is no user
     * id.
     */
    private void addLocalComment(AddResponseBean addResponseBean) {
        String userId = LoginHelper.Companion.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) return;
        CommentsBean.Comment comment = new CommentsBean.Comment();
        comment.authorId = userId;
        comment.contentPrefix = addResponseBean.getContentPrefix();
        LoginHelper loginHelper = LoginHelper.Companion.getInstance();
        // Missing account or user info falls back to an empty name here, and below to an empty
        // gender and an empty head URL list, so the row can still be built.
        comment.authorName = loginHelper.account != null && loginHelper.account.getUserInfo() != null
                ? loginHelper.account.getUserInfo().getName() : "";
        comment.commentId = addResponseBean.getCommentId();
        comment.content = addResponseBean.getContent();
        comment.timestamp = addResponseBean.getTimestamp();
        // userId and photoId describe the feed being commented on, while authorId above is the
        // poster.
        comment.userId = mFeed.getUser().getId();
        comment.photoId = mFeed.getPhoto().photoId;
        loginHelper = LoginHelper.Companion.getInstance();
        comment.authorGender = loginHelper.account != null && loginHelper.account.getUserInfo() != null
                ? loginHelper.account.getUserInfo().getGender() : "";
        loginHelper = LoginHelper.Companion.getInstance();
        comment.headUrls = loginHelper.account != null && loginHelper.account.getUserInfo() != null
                ? loginHelper.account.getUserInfo().getHead() : new ArrayList<>();
        comment.type = 0;

        // The new list is built on a copy, with the new comment at index 0, and then handed to the
        // diff helper to apply to the adapter.
        List<CommentsBean.Comment> datas = new ArrayList<>(mAdapter.getInnerItemDataList());
        datas.add(0, comment);
        KwaiDiffUtil.Instance.newIns()
                .calculateDiffInnerItemAndUpdate(mAdapter, datas)
                .dispatchUpdatesToAdapter();
        // A comment now exists, so the footer is set to its non-loading form with the empty flag
        // off.
        refreshFooter(false);
        // The count is read from the current feed and written, incremented, into a fresh clone,
        // e.g. 5 becomes 6; that clone is cached and shown in the header.
        int commentCount = mFeed.getCount().commentCount;
        mFeed = mFeed.clone();
        mFeed.getCount().commentCount = ++commentCount;
        cacheFeed(mFeed);

        refreshHeader();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before anything that touches mAdapter, since every later method in this class
        // reads it.
        mAdapter = mView.mAdapter;
        // The header is drawn from mFeed at once, before any comment arrives.
        refreshHeader();
        isFetching = true;
        showLoadingFooter();
        Map<String, String> params = new HashMap<>();
        params.put("photo_id", mFeed.getPhoto().photoId);
        // Asks for the first 20 comments of this photo.
        params.put("count", "20");
        mICancelFeature = mCommentServices.fetchComments(
                params,
                new IRpcService.Callback<CommentsBean>() {
                    @Override
                    public void onFailure(Exception e, CommentsBean commentsBean) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                        // Failures that count as network errors get no toast; any other failure
                        // shows the net error toast.
                        if (!NetErrorHelper.isNetworkError(e)){
                            KwaiToast.error(getContext(), R.string.toast_net_error).show();
                        }
                    }

                    @Override
                    public void onSuccess(CommentsBean commentsBean) {
                        mLastCommentsBean = commentsBean;
                        // Items already in the adapter at this point, such as comments added
                        // locally while the fetch ran, are put in front of the server page so the
                        // diff keeps them.
                        List<CommentsBean.Comment> comments = mAdapter.getInnerItemDataListBeNewone();
                        if (!comments.isEmpty()) {
                            mLastCommentsBean.getComments().addAll(0, comments);
                        }
                        KwaiDiffUtil.Instance.newIns()
                                .calculateDiffInnerItemAndUpdate(mAdapter, mLastCommentsBean.getComments())
                                .dispatchUpdatesToAdapter();
                    }

                    @Override
                    public void onComplete(boolean canceled) {
                        // Resets the fetch state once the request is over. The footer shows the
                        // empty state only if no comments are listed.
                        isFetching = false;
                        refreshFooter(mAdapter.getInnerItemDataListBeNewone().isEmpty());
                        mICancelFeature = null;
                    }
                }
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handle is non-null only while the first-page fetch is still running.
        if (mICancelFeature != null) {
            mICancelFeature.cancel();
        }
        // 退出的时候, 清除评论输入内容缓存
        CacheStorage.getInstance().remove("CACHE_DETAIL_COMMENT_CONTENT" + mFeed.getPhoto().photoId);
    }

    /**
     * Replaces the footer with a single entry whose first flag is true; refreshFooter uses false
     * there.
     */
    public final void showLoadingFooter() {
        if (mAdapter == null) {
            return;
        }
        List<FlagPair> footerDataList = new ArrayList<>();
        footerDataList.add(new FlagPair(true, false));
        KwaiDiffUtil.Instance.newIns()
                .calculateDiffFooterAndUpdate(mAdapter, footerDataList)
                .dispatchUpdatesToAdapter();
    }

    /**
     * Shows the non-loading footer with the caller's empty flag. The flag is forced to false when
     * the feed carries a non-null first comment, e.g. refreshFooter(true) on such a feed still
     * passes false.
     */
    protected final void refreshFooter(boolean isEmpty) {
        if (mAdapter == null) {
            return;
        }
        boolean isCommentEmpty = mFeed != null && mFeed.getComments() != null
                && !mFeed.getComments().isEmpty() && mFeed.getComments().get(0) != null;
        isEmpty = isCommentEmpty ? false : isEmpty;
        List<FlagPair> footerDataList = new ArrayList<>();
        footerDataList.add(new FlagPair(false, isEmpty));
        KwaiDiffUtil.Instance.newIns()
                .calculateDiffFooterAndUpdate(mAdapter, footerDataList)
                .dispatchUpdatesToAdapter();
    }

    /**
     * 显示评论输入框
     */
    public final void showCommentInput(Feed feed) {
        // A signed-out user is sent to login with no callback, so the input dialog does not open
        // until they tap again.
        if (!LoginHelper.Companion.getInstance().isLoggedIn()) {
            LoginHelper.Companion.getInstance().login(7, null);
            return;
        }
        CommentInputDialog commentDialog = CommentInputDialog.newInstance(feed.getPhoto().photoId, "");
        // When the keyboard shows, adapter position 0 is scrolled so it sits above the input bar.
        commentDialog.shownListener = this::scrollAboveKeyboard;
        commentDialog.successListener = mOnCommentSuccessListener;
        commentDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "keyboard_fragment");
    }

    private void scrollAboveKeyboard(int keyboardHeight) {
        scrollCommentIntoView(keyboardHeight, 0);
    }

    /**
     * 文章点赞
     * @param likeCount TextView
     * @param likeIcon ImageView
     * @param feed Feed
     */
    public final void onLikeClick(TextView likeCount, ImageView likeIcon, Feed feed) {
        int tabId = mTabId;
        // isLiked is the state after this click, so it picks action 306 for like or 307 for
        // unlike.
        boolean isLiked = !feed.getPhoto().liked;

        ClickEventLogger clickEvent = KwaiEvent.getIns().legacy().clickEvent().type(1);
        if (isLiked) {
            clickEvent.elementPackageAction(306).elementPackageName("single_feed_detail_like_click");
        } else {
            clickEvent.elementPackageAction(307).elementPackageName("single_feed_detail_unlike_click");
        }
        clickEvent.contentPackage(DetailEventReporter.buildContentPackage(feed))
                .urlPackage(DetailEventReporter.buildUrlPackage(tabId))
                .log();

        if (!NetworkUtil.isNetworkConnected(getContext())){
            KwaiToast.error(getContext(), R.string.toast_net_error).show();
            return;
        }
        // 命中AB实验组时, 点赞不做登录拦截检测
        if (KwaiAB.read(AbKeys.Login.LIKE_WITHOUT_LOGIN.first).isGroup(AbKeys.Login.LIKE_WITHOUT_LOGIN.second.intValue())) {
            toggleFeedLike(feed, likeIcon, likeCount);
        } else if (LoginHelper.Companion.getInstance().checkLogin(18, () -> retryLike(feed, likeIcon, likeCount))) {
            toggleFeedLike(feed, likeIcon, likeCount);
        }
    }

    private void retryLike(Feed feed, ImageView likeIcon, TextView likeCount) {
        toggleFeedLike(feed, likeIcon, likeCount);
    }

    /**
     * Uses the same login gate as showCommentInput. The reply dialog carries the target comment id
     * and a prompt built from the author's name.
     */
    public final void showReplyInput(CommentsBean.Comment comment, int position) {
        if (!LoginHelper.Companion.getInstance().isLoggedIn()) {
            LoginHelper.Companion.getInstance().login(7, null);
            return;
        }
        CommentInputDialog commentDialog = CommentInputDialog.newInstance(mFeed.getPhoto().photoId,
                ResourceUtils.getString(getContext(), R.string.detail_comment_reply_to_text, comment.authorName), comment.commentId);
        // position is the tapped row's adapter position, so that row is scrolled above the
        // keyboard.
        commentDialog.shownListener = (keyboardHeight) -> scrollForReply(position, keyboardHeight);
        commentDialog.successListener = mOnCommentSuccessListener;
        commentDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "keyboard_fragment");
    }

    private void scrollForReply(int position, int keyboardHeight) {
        scrollCommentIntoView(keyboardHeight, position);
    }

    /**
     * 评论点赞
     *
     * @param comment 评论实体
     */
    public final void onCommentLikeClick(CommentsBean.Comment comment) {
        // isLike is the state after this click and picks action 320 or 321.
        boolean isLike = !comment.isLiked;

        ClickEventLogger clickEvent = KwaiEvent.getIns().legacy().clickEvent().type(1);
        if (isLike) {
            clickEvent.elementPackageAction(320);
        } else {
            clickEvent.elementPackageAction(321);
        }
        // The content package names the comment and its author. Page 286 is set both through
        // urlPackagePage and in the url package.
        ClientContent.ContentPackage cp = new ClientContent.ContentPackage();
        ClientContent.CommentPackage comp = new ClientContent.CommentPackage();
        comp.id = comment.commentId; comp.authorId = comment.authorId; cp.commentPackage = comp;
        ClientEvent.UrlPackage urlPackage = new ClientEvent.UrlPackage(); urlPackage.page = 286;
        clickEvent.urlPackagePage(286).contentPackage(cp)
         .urlPackage(urlPackage)
         .log();

        // 未命中AB实验组时, 评论点赞需要检测是否已登录
        if (!KwaiAB.read(AbKeys.Login.LIKE_WITHOUT_LOGIN.first).isGroup(AbKeys.Login.LIKE_WITHOUT_LOGIN.second.intValue())) {
            // When login is required and not yet done, the method returns here. The lambda reruns
            // the whole method, event log included, if checkLogin calls it.
            if (!LoginHelper.Companion.getInstance().checkLogin(18, () -> retryCommentLike(comment))) {
                return;
            }
        }
        // The server call gets the isLiked value from before the toggle; the local flag and count
        // are flipped after it.
        mCommentServices.postLike(comment.commentId, comment.isLiked);
        comment.isLiked = !comment.isLiked;
        if (comment.isLiked) comment.likeCount++;
        else comment.likeCount = Math.max(comment.likeCount - 1, 0);

        // When the liked comment equals the adapter's hot comment, the first comment of a fresh
        // mFeed clone takes the new count and flag. The clone is cached and adapter row 0 is
        // redrawn.
        if (comment.equals(mAdapter.getHotComment())) { //最火评论被点赞
            mFeed = mFeed.clone();
            List<CommentsBean.Comment> hotComments = mFeed.getComments();
            if (hotComments!=null && !hotComments.isEmpty()) {
                CommentsBean.Comment hotComment = hotComments.get(0);
                hotComment.likeCount = comment.likeCount;
                hotComment.isLiked = comment.isLiked;
            }
            cacheFeed(mFeed);
            mAdapter.notifyItemChanged(0);
        }
        // Indexes in the inner list are offset by the header count to get the adapter position,
        // e.g. index 2 with one header is position 3.
        int position = mAdapter.getInnerItemDataList().indexOf(comment);
        if (position != -1) {
            position += mAdapter.getHeaderDataList().size();
            mAdapter.notifyItemChanged(position);
        }
    }

    private void retryCommentLike(CommentsBean.Comment comment) {
        onCommentLikeClick(comment);
    }

    /**
     * 评论长按事件：弹出评论菜单（复制、回复、举报、删除功能）
     *
     * @param comment 被长按的评论实体
     */
    public final boolean onCommentLongClick(CommentsBean.Comment comment, int position, int menuId) {
        CommentMenuDialog menuDialog = new CommentMenuDialog();
        // 如果评论是自己的则底部弹窗展示删除按钮，否则展示举报按钮
        if (comment.authorId.equals(LoginHelper.Companion.getInstance().getUserId())) {
            menuDialog.setOwnComment(true);
            menuDialog.setReportVisible(false);
        } else {
            menuDialog.setOwnComment(false);
            menuDialog.setReportVisible(true);
        }

        // The listener captures the comment, its position and the dialog, so the chosen action can
        // use them and then close the menu.
        menuDialog.itemClickListener = (menuTitle,
                                        which) -> onCommentMenuSelected(comment, position, menuId, menuDialog, menuTitle,
                which);

        menuDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(),
                "comment_item_long_click");
        return true;
    }

    private void onCommentMenuSelected(CommentsBean.Comment comment, int position, int menuId, CommentMenuDialog menuDialog,
                                       View menuTitle, int which) {
        // Every branch, including unknown values of which, ends by dismissing the menu with state
        // loss allowed.
        switch (which) {
            // 评论内容复制
            case 0:
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the raw content text under the clip label comment_data.
                cm.setPrimaryClip(ClipData.newPlainText("comment_data", comment.content));
                KwaiToast.success(getContext(), R.string.toast_copy_to_clipboard).show();
                break;
            // 评论回复
            case 1:
                showReplyInput(comment, position);
                break;
            // 评论举报
            case 2:
                Map<String, String> query = new HashMap<>();
                query.put("photo_id", mFeed.getPhoto().photoId);
                query.put("comment_id", comment.commentId);
                Uri uri = Uri.parse("https://m.feedapp.example/report");
                // Opens the report page right away when checkLogin returns true; otherwise the
                // lambda passed in can open it later.
                if (LoginHelper.Companion.getInstance().checkLogin(9, () -> openReportPage(uri, query))) {
                    openReportPage(uri, query);
                }
                break;
            // 评论删除
            case 3:
                // Deletion runs only from the confirm button; the cancel button just dismisses the
                // dialog.
                new KwaiDialog.Builder(getContext())
                        .content(getString(R.string.dialog_delete_comments_content))
                        .positiveButton(getString(R.string.dialog_delete_sure_text), dialog -> deleteComment(comment, dialog))
                        .positiveBtnColor(getContext().getResources().getColor(R.color.dialog_btn_recommend_color))
                        .negativeBtnColor(getContext().getResources().getColor(R.color.dialog_btn_unrecommend_color))
                        .negativeButton(getString(R.string.dialog_cancel_text_btn), Dialog::dismiss)
                        .show();
                break;
            default:
                break;
        }
        menuDialog.dismissAllowingStateLoss();
    }

    /**
     * 打开举报内容页面
     *
     * @param uri   举报内容页面URL
     * @param query 请求参数
     */
    private void openReportPage(Uri uri, Map query) {
        // Opens the report URL in a web view titled with the report string, passing the photo and
        // comment ids as query parameters.
        KwaiWebViewActivity.start(getContext(), uri.toString(),
                new KwaiWebViewActivity.WebViewParams(getString(R.string.feed_more_item_report_text), true), query);
    }

    /**
     * 删除评论
     *
     * @param comment 被删除的评论
     * @param dialog  弹窗
     */
    private void deleteComment(CommentsBean.Comment comment, Dialog dialog) {
        // Sends the delete request and closes the confirm dialog at once, without waiting for the
        // reply. The list changes only in onSuccess, using the ids the server reports as deleted.
        Map<String, String> param = new HashMap<>();
        param.put("photo_id", comment.photoId);
        param.put("comment_id", comment.commentId);
        mCommentServices.deleteComments(
                param,
                new IRpcService.Callback<DeleteResponseBean>() {
                    @Override
                    public void onFailure(Exception e, DeleteResponseBean deleteResponseBean) {
                        KwaiToast.error(getContext(), R.string.toast_opration_failed).show();
                    }

                    @Override
                    public void onSuccess(DeleteResponseBean deleteResponseBean) {
                        List<String> ids = deleteResponseBean.getDeletedCommentIds();
                        if (ids == null || ids.isEmpty()) {
                            return;
                        }
                        List<CommentsBean.Comment> datas = mAdapter.getInnerItemDataListBeNewone();
                        int deleteCount = 0;
                        for (String id : ids) {
                            // Each returned id is matched by removing a probe comment that holds
                            // only that id; only removals that succeed are counted.
                            CommentsBean.Comment comment = new CommentsBean.Comment();
                            comment.commentId = id;
                            if (datas.remove(comment)) {
                                deleteCount++;
                            }
                        }
                        // When no returned id was in the list, the list, the count and the header
                        // are all left as they were.
                        if (deleteCount == 0) {
                            return;
                        }
                        KwaiDiffUtil.Instance.newIns()
                                .calculateDiffInnerItemAndUpdate(mAdapter, datas)
                                .dispatchUpdatesToAdapter();
                        // The count drops by the number actually removed and is floored at 0, e.g.
                        // 3 with 5 removed gives 0.
                        int count = mFeed.getCount().commentCount - deleteCount;
                        count = count < 0 ? 0 : count;
                        mFeed = mFeed.clone();
                        mFeed.getCount().commentCount = count;
                        cacheFeed(mFeed);

                        refreshHeader();

                        // The empty footer is shown only once the last comment is gone.
                        if (mAdapter.getInnerItemDataListBeNewone().isEmpty()) {
                            refreshFooter(true);
                        }
                    }

                    @Override
                    public void onComplete(boolean canceled) {

                    }
                }
        );
        dialog.dismiss();
    }

    /**
     * 刷新界面头部
     */
    protected final void refreshHeader() {
        // Always ends with mFeed in the header list: it is added to an empty list, otherwise the
        // first entry is removed and mFeed appended. The diff then redraws the header.
        List<Feed> data = mAdapter.getHeaderDataListBeNewone();
        if (data.isEmpty()) {
            data.add(mFeed);
        } else {
            data.remove(0);
            data.add(mFeed);
        }
        KwaiDiffUtil.Instance.newIns()
                .calculateDiffHeaderAndUpdate(mAdapter, data)
                .dispatchUpdatesToAdapter();
    }

    /**
     * 文章点赞
     *
     * @param feed 数据源
     * @param iv   点赞按钮
     * @param tv   点赞按钮的文字
     */
    private void toggleFeedLike(Feed feed, ImageView iv, TextView tv) {
        // Sends the pre-toggle liked flag, then flips it on the passed feed itself rather than a
        // clone. likeCount changes by one with a floor of 0, the feed is cached, and the text and
        // icon are updated.
        mFeedService.postLike(feed.getPhoto().photoId, feed.getPhoto().liked);
        boolean feedLiked = feed.getPhoto().liked;
        feedLiked = !feedLiked;
        feed.getPhoto().liked = feedLiked;
        if (feed.getPhoto().liked) {
            feed.getCount().likeCount =feed.getCount().likeCount + 1;
            cacheFeed(feed);
            tv.setText(CountFormatter.format(feed.getCount().likeCount));
            iv.setImageResource(R.drawable.ic_article_like);
        } else {
            int likeCount =feed.getCount().likeCount - 1;
            feed.getCount().likeCount = likeCount < 0 ? 0 : likeCount;
            tv.setText(CountFormatter.format(feed.getCount().likeCount));
            cacheFeed(feed);
            iv.setImageResource(R.drawable.ic_article_unlike);
        }
    }

    void cacheFeed(Feed feed) {
        // Replaces this feed's entry in the tab's cached list with a clone, working on a copy that
        // is then put back. Nothing is written for tab ids -9999 and -9998, when no list is
        // cached, or when mCachePosition is out of range, e.g. position 3 in a list of 3.
        if (mTabId == -9999 || mTabId == -9998) return;
        List<Feed> feeds = (List<Feed>) CacheStorage.getInstance().get("CACHE_REFRESH_FEED_DATA_LIST" + mTabId);
        if (feeds == null) return;
        List<Feed> copyFeeds = new ArrayList<>(feeds);
        if (mCachePosition >= 0 && copyFeeds.size() > mCachePosition) {
            copyFeeds.remove(mCachePosition);
            Feed clone = feed.clone();
            copyFeeds.add(mCachePosition, clone);
            CacheStorage.getInstance().put("CACHE_REFRESH_FEED_DATA_LIST" + mTabId, copyFeeds);
        }
    }

    /**
     * 滚动评论列表到可输入的相应地方
     *
     * @param keyboardHeight 键盘高度
     * @param position       评论列表的 adapter position
     */
    final void scrollCommentIntoView(final int keyboardHeight, int position) {
        // A height of 0 means there is no keyboard to clear, so nothing scrolls.
        if (keyboardHeight == 0) {
            return;
        }
        try {
            DetailRecyclerViewProxy view = DetailRecyclerPresenter.this.mView;
            // The row must be laid out; if it is not, the calls below throw and the catch drops
            // the scroll silently.
            View posView = view.mLinearLayoutManager.findViewByPosition(position);
            int[] windowLocations = new int[2];
            posView.getLocationInWindow(windowLocations);
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) view.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // topSpacing is the screen y where the input bar starts, e.g. 2000 - (800 + 100) =
            // 1100.
            int topSpacing = (int) (metrics.heightPixels
                    - (keyboardHeight + view.getResources().getDimension(R.dimen.comment_edit_height)));
            // offset is how far the row's bottom sits below that line, e.g. a row at y 1000 that
            // is 300 tall gives 1000 - 1100 + 300 = 200, so the list scrolls up 200 px.
            int offset = windowLocations[1] - topSpacing + posView.getMeasuredHeight();
            // The speed rate is 1 for this scroll only and is set back to 0.85 afterwards.
            view.mLinearLayoutManager.setScrollVectorSpeedRate(1f);
            view.scrollAppBarBy(offset);
            view.mLinearLayoutManager.setScrollVectorSpeedRate(0.85f);
        } catch (Exception ignored) {
        }
    }

    /**
     * Player callbacks for the feed the player manager is currently playing, which need not be
     * mFeed. On completion it reports the play. On release it resets the player view to ready and
     * reports play and loading durations.
     */
    private PlayerEventAdapter mDetailPlayerEventAdapter = new PlayerEventAdapter() {

        @Override
        public final void onCompleted(String photoId) {
            // 播放完成
            Feed feed = FeedPlayerManager.getInstance().currentFeed;
            DetailEventReporter.reportPlayCompleted(mTabId, feed);
        }

        @Override
        public final void onVideoRelease(String photoId) {
            Feed feed = FeedPlayerManager.getInstance().currentFeed;
            KwaiPlayerView<KwaiPlayerTexture> playerView = FeedPlayerManager.getInstance().playerView;
            if (playerView != null) {
                playerView.setState(State.READY_TO_PLAY);
            }
            if (feed == null) {
                return;
            }
            // 视频播放埋点
            long playTime = FeedPlayerManager.getInstance().playTime;
            long loadingTime = FeedPlayerManager.getInstance().loadingTime;
            L.i("onVideoRelease", "feed:" + feed.getPhoto().photoId
                    + " playDuration:" + playTime + " loadingDuration:" + loadingTime + " duration:" + feed.getPhoto().duration);
            DetailEventReporter.reportVideoStat(
                    mTabId,
                    feed,
                    playTime,
                    loadingTime);
        }
    };
}
