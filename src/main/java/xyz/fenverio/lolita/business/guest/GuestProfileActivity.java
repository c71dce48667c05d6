/*
 * Shows another user's profile, opened either with a bare user id or with a feed item from a list
 * fragment. parseBundle reads the launch extras into feed, userId, position and tabId. initObjects
 * then builds the recycler, top-bar, refresh and guest presenters, using the feed-based
 * constructors whenever a feed arrived. The recycler and refresh presenters are linked to each
 * other. On back, the recycler presenter's current feed goes back to the caller with the original
 * position and tab id.
 */
package xyz.fenverio.lolita.business.guest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.IBaseView;

import com.google.gson.Gson;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.guest.presenter.GuestPresenter;
import xyz.fenverio.lolita.business.guest.presenter.GuestRecyclerPresenter;
import xyz.fenverio.lolita.business.guest.presenter.GuestRefreshPresenter;
import xyz.fenverio.lolita.business.guest.presenter.GuestTopbarPresenter;
import xyz.fenverio.lolita.business.guest.viewproxy.GuestRecyclerViewProxy;
import xyz.fenverio.lolita.business.guest.viewproxy.GuestRefreshViewProxy;
import xyz.fenverio.lolita.business.guest.viewproxy.GuestTopbarViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.base.AppBaseActivity;

public class GuestProfileActivity extends AppBaseActivity implements IBaseView {
  private static final String EXTRA_KEY_FEED = "EXTRA_KEY_FEED";
  private static final String EXTRA_KEY_USERID = "EXTRA_KEY_USERID";
  private static final String EXTRA_KEY_POSITION = "EXTRA_KEY_POSITION";
  private static final String EXTRA_KEY_TABID = "EXTRA_KEY_TABID";

  private GuestRecyclerPresenter recyclerPresenter;

  // from Bundle
  private Feed feed = null;
  private String userId = null;
  /**
   * Stays -1 for an id-only launch, because startWithUserId puts no position extra.
   */
  private int position = -1;
  private int tabId;

  public static void startWithUserId(Context context, String userId) {
    Intent intent = new Intent(context, GuestProfileActivity.class);
    intent.putExtra(EXTRA_KEY_USERID, userId);
    context.startActivity(intent);
  }

  /**
   * The feed travels as Gson JSON. Request code 1001 means the fragment gets the result that
   * onBackPressedCall sets.
   */
  public static void startWithFeed(BaseFragment fragment, Feed feed, int tabId, int position) {
    Intent intent = new Intent(fragment.getContext(), GuestProfileActivity.class);
    intent.putExtra(EXTRA_KEY_FEED, new Gson().toJson(feed));
    intent.putExtra(EXTRA_KEY_USERID, feed.getUser().getId());
    intent.putExtra(EXTRA_KEY_POSITION, position);
    intent.putExtra(EXTRA_KEY_TABID, tabId);
    fragment.startActivityForResult(intent, 1001);
  }

  @Override
  public int getContentLayoutResId() {
    return R.layout.guest_profile_activity_layout;
  }

  @Override
  public void parseBundle(Bundle bundle) {
    super.parseBundle(bundle);

    if (bundle != null) {
      // A malformed feed JSON throws before userId is read, so userId stays null and the activity
      // finishes below.
      try {
        feed = new Gson().fromJson(
                bundle.getString(EXTRA_KEY_FEED), Feed.class);
        userId = bundle.getString(EXTRA_KEY_USERID);
        position = bundle.getInt(EXTRA_KEY_POSITION, -1);
        tabId = bundle.getInt(EXTRA_KEY_TABID);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Without a user id there is nothing to show, so the activity closes. This also covers a
    // missing bundle.
    if (userId == null) {
      finish();
    }
  }

  @Override
  public void initObjects() {
    super.initObjects();

    // recycler view
    GuestRecyclerViewProxy recyclerViewProxy = new GuestRecyclerViewProxy(
            this, R.id.guest_profile_recycler_view);
    // The same feed-or-id choice is repeated for each presenter, so a feed launch gives every
    // presenter the item it came from.
    if (feed == null) {
      recyclerPresenter = new GuestRecyclerPresenter(recyclerViewProxy, userId);
    } else {
      recyclerPresenter = new GuestRecyclerPresenter(recyclerViewProxy, feed);
    }

    // top bar
    GuestTopbarViewProxy topbarViewProxy = new GuestTopbarViewProxy(this, R.id.guest_profile_top_bar);
    if (feed == null) {
      new GuestTopbarPresenter(topbarViewProxy, userId, recyclerPresenter);
    } else {
      new GuestTopbarPresenter(topbarViewProxy, feed, position, tabId, recyclerPresenter);
    }

    // refresh
    GuestRefreshViewProxy refreshViewProxy = new GuestRefreshViewProxy(
            this, R.id.guest_profile_refresh);
    GuestRefreshPresenter refreshPresenter;
    if (feed == null) {
      refreshPresenter = new GuestRefreshPresenter(refreshViewProxy, userId);
    } else {
      refreshPresenter = new GuestRefreshPresenter(refreshViewProxy, feed);
    }
    // The two-way link is set after both presenters exist, because neither constructor takes the
    // other.
    recyclerPresenter.mRefreshPresenter = refreshPresenter;
    refreshPresenter.mPresenter = recyclerPresenter;

    // guest presenter
    new GuestPresenter(this, userId);
  }

  @Override
  public boolean onBackPressedCall() {
    // Uses the recycler presenter's feed rather than the launch copy. When that feed is null, no
    // result is set and the caller keeps its item unchanged.
    feed = recyclerPresenter.mFeed;
    if (feed != null) {
      Intent data = new Intent();
      data.putExtra("RESULT_EXTRA_KEY_POSITION", position);
      data.putExtra("RESULT_EXTRA_KEY_FEED", new Gson().toJson(feed));
      data.putExtra("RESULT_EXTRA_KEY_TAB_ID", tabId);
      setResult(RESULT_OK, data);
    }
    return super.onBackPressedCall();
  }
}
