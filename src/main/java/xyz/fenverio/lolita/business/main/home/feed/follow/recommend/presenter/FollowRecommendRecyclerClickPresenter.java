/*
 * Handles taps in the follow-recommendation list. Tapping a row opens that user's profile, or
 * switches to the own profile page when the row is the logged-in user. Tapping follow logs the
 * click, checks the network and login, then sends a follow request. While that request is in
 * flight, the button is disabled and tagged with its UserFeed, so the asynchronous callbacks can
 * tell whether a recycled view still shows the same user. On completion, the row is written back
 * into a fresh copy of the adapter list, diffed into the adapter and saved to the tab's cache.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.recommend.presenter;

import android.content.res.Resources;
import android.widget.TextView;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.utils.NetworkUtil;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.network.IRpcService;
import com.google.gson.JsonObject;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.android.widget.support.toast.KwaiToast;
import com.kwai.kanas.event.ElementEvent;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.guest.GuestProfileActivity;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.IFeedService;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.UserFeed;
import xyz.fenverio.lolita.business.main.home.feed.follow.cache.FollowFeedCache;
import xyz.fenverio.lolita.business.main.home.feed.follow.presenter.BaseFollowRecyclerClickPresenter;
import xyz.fenverio.lolita.business.main.home.feed.follow.recommend.adapters.FollowRecommendRecycleAdapter;
import xyz.fenverio.lolita.business.main.home.feed.follow.tracker.FollowFeedTracker;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;
import xyz.fenverio.lolita.framework.net.ApiFactory;

/**
 * 发现推荐页面的特殊处理。
 */
public class FollowRecommendRecyclerClickPresenter extends BaseFollowRecyclerClickPresenter {

	/**
	 * One follow-service instance is shared by every follow request sent from this presenter.
	 */
	private IFeedService mFeedService = ApiFactory.create(getContext(), IFeedService.class);

	@Override
	public final void setAdapter(KwaiRecyclerAdapter adapter) {
		// Any adapter that is not a FollowRecommendRecycleAdapter throws ClassCastException here,
		// and onComplete relies on this type.
		mAdapter = (FollowRecommendRecycleAdapter) adapter;
	}

	public FollowRecommendRecyclerClickPresenter(BasePresenter adapter, int tabId) {
		super(adapter, tabId);
	}

	public final void onFeedClick(UserFeed userFeed, int position) {
		// When no user is logged in, getUserId may be empty, so the comparison fails and the guest
		// profile path is taken.
		if (userFeed.getUser().getId().equals(LoginHelper.LoginManager.get().getUserId())) {
			// Switch to profile
			EventPublish.publish("EVENT_REQUEST_PAGE_SWITCH", "page_profile");
			return;
		}

		if (userFeed.getFeeds().size() > 0) {
			// Converts the row to the flat feed index that the result handler decodes with /3 and
			// %3; for example, row 2 gives index 6, the first feed of that row, which matches
			// feeds.get(0).
			int index = position * 3;
			// The launch is skipped when the fragment is detached, since the activity needs its
			// context.
			if (getAttachFragment() != null && getAttachFragment().getContext() != null) {
				GuestProfileActivity.startWithFeed(getAttachFragment(), userFeed.getFeeds().get(0), mTabId, index);
			}
		}
	}

	public final void onFollowClick(TextView view, UserFeed userFeed, int position, int feedCount) {
		{
			// Tracking runs before the network and login checks, so a click is logged even when no
			// follow request follows.
			com.kuaishou.protobuf.log.event.model.nano.ClientEvent.ElementPackage elementPackage = new com.kuaishou.protobuf.log.event.model.nano.ClientEvent.ElementPackage();
			elementPackage.action2 = "CLICK_FOLLOW";

			JsonObject elementParams = new JsonObject();
			elementParams.addProperty("type", "middle_reco");
			elementParams.addProperty("to_user_id", userFeed.getUser().getId());
			// The same params string is stored on the element package and passed to the second
			// logger call.
			String elementParamsStr = elementPackage.params = elementParams.toString();
			KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(2).elementPackage(elementPackage)
					.urlPackageParams(FollowFeedTracker.buildUrlPackageParams(FollowFeedTracker.sPageParams)).log();
			com.kwai.kanas.core.logger.EventLogger.logElementEvent(ElementEvent.builder()
					.action("CLICK_FOLLOW").params(elementParamsStr).build());
		}


		// When offline, only a toast is shown and the button stays clickable.
		if (!NetworkUtil.isNetworkConnected(getContext())) {
			KwaiToast.error(getContext(), R.string.toast_net_error).show();
			return;
		}

		if (!LoginHelper.LoginManager.get().isLogin()) {
			// Without a session, the follow resumes after login through continueFollow, and the
			// network is not checked again at that point.
			Runnable target = () -> {
				continueFollow(view, userFeed, position, feedCount);
			};
			LoginHelper.LoginManager.get().login(0, target);
			return;
		}

		doFollow(view, userFeed);
	}

	private void continueFollow(TextView view, UserFeed userFeed, int position, int feedCount) {
		// Continue follow
		doFollow(view, userFeed);
	}

	private void doFollow(TextView view, final UserFeed userFeed) {
		// The button stays disabled after success; only the failure callback re-enables it.
		view.setClickable(false);
		// Add userFeed in view's tag for using when network callback.
		view.setTag(R.id.follow_btn_recycler_tag_id, userFeed);

		mFeedService.follow(userFeed.getUser().getId(), new IRpcService.Callback<BizBaseBean>() {
			@Override
			public final void onSuccess(BizBaseBean response) {
				userFeed.getUser().setFollowing(true);
				// The recycler may have rebound this view to another row during the request, so
				// the model is updated but the view is left alone.
				UserFeed userFeedInView = (UserFeed) view.getTag(R.id.follow_btn_recycler_tag_id);
				// Only update the view while it still shows this user
				if (userFeedInView != null && userFeedInView.getUser().equals(userFeed.getUser())) {
					Resources resources = getContext().getResources();
					view.setText(resources.getText(R.string.feed_item_following_btn_text));
					view.setTextColor(resources.getColor(R.color.feed_item_following_text_color));
				}
			}

			@Override
			public void onFailure(Exception e, BizBaseBean response) {
				userFeed.getUser().setFollowing(false);
				KwaiToast.error(getContext(), R.string.toast_net_error).show();
				UserFeed userFeedInView = (UserFeed) view.getTag(R.id.follow_btn_recycler_tag_id);
				// Only update the view while it still shows this user
				if (userFeedInView != null && userFeedInView.getUser().equals(userFeed.getUser())) {
					view.setClickable(true);
				}
			}

			@Override
			public void onComplete(boolean success) {
				if (mAdapter == null) {
					return;
				}
				// 关注事件处理: 成功或失败均刷新
				List<UserFeed> dataList = ((FollowRecommendRecycleAdapter) mAdapter).getInnerItemDataListBeNewone();
				// indexOf uses UserFeed.equals; if the row is gone, for example after a refresh,
				// nothing is diffed or saved. Removing and re-adding at the same index keeps the
				// order.
				int index = dataList.indexOf(userFeed);
				if (index != -1) {
					dataList.remove(userFeed);
					dataList.add(index, userFeed);
					KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mAdapter, dataList).dispatchUpdatesToAdapter();
					FollowFeedCache.save(mTabId, dataList);
				}
			}
		});
	}
}
