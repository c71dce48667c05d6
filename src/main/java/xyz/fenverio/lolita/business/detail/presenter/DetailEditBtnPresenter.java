/*
 * Handles the comment button on the detail page. Each tap logs a click event that carries the
 * photo's identifiers, then either asks the user to log in or opens a comment input dialog for the
 * photo. The dialog is wired to the recycler presenter: its success listener is the recycler
 * presenter's, and the position it reports is scrolled into view there.
 */
package xyz.fenverio.lolita.business.detail.presenter;

import android.support.v4.app.FragmentActivity;

import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.kuaishou.protobuf.log.content.model.nano.ClientContent;
import com.yxcorp.gifshow.log.utils.StringUtils;

import xyz.fenverio.lolita.business.detail.CommentInputDialog;
import xyz.fenverio.lolita.business.detail.event.DetailEventReporter;
import xyz.fenverio.lolita.business.detail.viewproxy.DetailEditBtnViewProxy;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;

/**
 * 评论发表按钮 -> 评论弹窗
 */
public class DetailEditBtnPresenter extends BasePresenter<DetailEditBtnViewProxy> {
  private String mPhotoId = "";
  private Feed mFeed;
  private int mTabId;
  private DetailRecyclerPresenter mRecyclerPresenter;

  public DetailEditBtnPresenter(DetailEditBtnViewProxy view, Feed feed, int tabId,
      DetailRecyclerPresenter recyclerPresenter) {
    super(view);

    mFeed = feed;
    mTabId = tabId;
    mPhotoId = feed.getPhoto().photoId;
    mRecyclerPresenter = recyclerPresenter;
  }

  /**
   * 显示评论弹窗
   */
  public final void showCommentDialog() {
    Feed feed = mFeed;
    int tabId = mTabId;
    ClientContent.ContentPackage photo = new ClientContent.ContentPackage();
    ClientContent.PhotoPackage feedInfo = new ClientContent.PhotoPackage();
    feedInfo.type = 1;
    // A feed without pass-back data falls back to an empty tag and an llsid of "0".
    feedInfo.expTag = StringUtils.emptyIfNull((feed.hasPassBack() ? feed.getPassBack().expTag : ""));
    feedInfo.llsid = StringUtils.emptyIfNull((feed.hasPassBack() ? feed.getPassBack().llsid : "0"));
    feedInfo.authorId = StringUtils.emptyIfNull(feed.getUser().getId());
    feedInfo.identity = StringUtils.emptyIfNull(feed.getPhoto().photoId);
    photo.photoPackage = feedInfo;

    ((ClickEventLogger) KwaiEvent
        .getIns()
        .legacy()
        .clickEvent()
        .type(1)
        .elementPackageAction(318)
        .elementPackageName("single_feed_detail_comment_click")
        .contentPackage(photo)
        .urlPackage(DetailEventReporter.buildUrlPackage(tabId))).log();

    //检查登录状态
    if (!LoginHelper.Holder.getInstance().isLoggedIn()) {
      LoginHelper.Holder.getInstance().requestLogin(7, null);
      return;
    }
    CommentInputDialog commentInputDialog =
        CommentInputDialog.newInstance(mPhotoId, "");
    // The position the dialog reports goes to onCommentPosted. The success listener is the
    // recycler presenter's own, not one defined here.
    commentInputDialog.shownListener = this::onCommentPosted;
    commentInputDialog.successListener = mRecyclerPresenter.mOnCommentSuccessListener;
    // getContext must be a FragmentActivity, because the support fragment manager is reached
    // through this cast.
    commentInputDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(),
        "keyboard_fragment");
  }

  private void onCommentPosted(int position) {
    // This forwards the dialog's position to the recycler presenter together with a fixed second
    // argument of 1.
    mRecyclerPresenter.scrollCommentIntoView(position, 1);
  }
}
