/*
 * Checks the follow tab against the stub server: recommended users while nothing followed has
 * works, the switch to the works list after a follow, and the tab's reactions to a login and to
 * another screen's result. Each test gets a fresh server on a free port with the API host pointed
 * at it and user 1003 logged in. Teardown destroys the activity open() created, logs out and stops
 * the server. open() hosts the tab in a plain FragmentActivity as pager index 1, tab id 2. idle()
 * then gives the network and the main looper a fixed time to settle, so assertions read the list
 * directly after it.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.xuhao.android.lib.event.EventPublish;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.google.gson.Gson;

import memes.server.MemesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.apis.bean.LoginBean;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.UserFeed;
import xyz.fenverio.lolita.business.main.home.feed.follow.feed.adapter.FollowFeedAdapter;
import xyz.fenverio.lolita.business.main.home.feed.follow.recommend.adapters.FollowRecommendRecycleAdapter;
import xyz.fenverio.lolita.framework.net.ApiFactory;

/** The follow tab of a user following nobody: recommended users under the no-data banner, and
 * following one of them. */
@RunWith(RobolectricTestRunner.class)
public class FollowFeedFragmentTest {
    private MemesServer server;
    private org.robolectric.android.controller.ActivityController<FragmentActivity> screen;

    @Before
    public void setUp() throws Exception {
        server = new MemesServer(0, new File("stubs/server")).start();
        StorageManager.getDefault().putString(ApiFactory.KEY_HOST, server.baseUrl());
        LoginHelper.LoginManager.get().saveLoginInfo(
                new Gson().fromJson("{\"user_id\":\"1003\",\"token\":\"t\"}", LoginBean.class));
    }

    @After
    public void tearDown() {
        // screen is set by open(), which every test here calls.
        screen.pause().stop().destroy();
        LoginHelper.LoginManager.get().clearLoginInfo();
        server.stop();
    }

    /**
     * Sixty rounds of a 10 ms sleep followed by a main-looper drain. That gives background
     * requests about 600 ms to post their results, with no condition to stop early.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private FollowFeedFragment open() throws Exception {
        screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = screen.get();
        FollowFeedFragment tab = new FollowFeedFragment();
        Bundle args = new Bundle();
        args.putInt("HOME_FEED_FRAGMENT_INDEX", 1);
        args.putInt("HOME_FEED_TAB_ID", 2);
        tab.setArguments(args);
        // Published sticky before the tab is added, so the tab still receives its pager-selected
        // event when it registers. The suffix matches the index 1 set above.
        EventPublish.publishStick("EVENT_ON_FEED_PAGER_SELECTED1");
        // commitNow creates the tab's view synchronously, so idle() only has to wait for the data.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        idle();
        return tab;
    }

    private static List<String> users(RecyclerView list) {
        List<String> users = new ArrayList<>();
        // Throws ClassCastException once the list has switched to FollowFeedAdapter, so call it
        // only while recommendations are shown.
        for (UserFeed userFeed : ((FollowRecommendRecycleAdapter) list.getAdapter()).getInnerItemDataList()) {
            users.add(userFeed.getUser().getId());
        }
        return users;
    }

    @Test
    public void loginDropsTheOwnRecommendedRowAndRefreshes() throws Exception {
        // Undoes setUp's login so the logged-out list includes user 1003, whose row the login
        // below must remove.
        LoginHelper.LoginManager.get().clearLoginInfo();
        RecyclerView list = open().findViewById(R.id.feed_follow_recycler_view);
        assertEquals(List.of("1001", "1002", "1003"), users(list));
        LoginHelper.LoginManager.get().saveLoginInfo(
                new Gson().fromJson("{\"user_id\":\"1003\",\"token\":\"t\"}", LoginBean.class));
        // The tab learns of the login through this event. After idle() the assertion checks that
        // 1003's row has gone.
        EventPublish.publish("EVENT_ON_LOGIN_SUCCESS");
        idle();
        assertEquals(List.of("1001", "1002"), users(list));
    }

    @Test
    public void followedUsersWorksShowWithTheirActions() throws Exception {
        // Logs in as 1001, replacing setUp's 1003, so the stub returns followed works instead of
        // recommendations.
        LoginHelper.LoginManager.get().saveLoginInfo(
                new Gson().fromJson("{\"user_id\":\"1001\",\"token\":\"t\"}", LoginBean.class));
        RecyclerView list = open().findViewById(R.id.feed_follow_recycler_view);
        FollowFeedAdapter adapter = (FollowFeedAdapter) list.getAdapter();
        Feed work = (Feed) adapter.getInnerItemDataList().get(0);
        assertEquals(1, adapter.getInnerItemDataList().size());
        assertEquals("5001", work.getPhoto().photoId);
        assertTrue(work.getPhoto().liked);
        // RecyclerView creates no view holders until it is measured and laid out. Without this
        // step findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // The like flag and count are checked with no idle() after the click, so both must change
        // on the click itself rather than after a server reply.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.feed_item_like_btn).performClick();
        assertEquals(false, work.getPhoto().liked);
        assertEquals(1, work.getCount().likeCount);
    }

    @Test
    public void recommendedUsersShowUnderTheBannerAndFollowingOneWithWorksHidesIt() throws Exception {
        FollowFeedFragment tab = open();
        RecyclerView list = tab.findViewById(R.id.feed_follow_recycler_view);
        View banner = tab.findViewById(R.id.feed_follow_no_data_tv);
        FollowRecommendRecycleAdapter adapter = (FollowRecommendRecycleAdapter) list.getAdapter();
        // User 1003 is logged in, so the list holds only the other two users.
        assertEquals(List.of("1001", "1002"), users(list));
        assertEquals(View.VISIBLE, banner.getVisibility());

        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // Adapter position 1 is checked below against data item 0, so one row comes before the
        // data items.
        TextView follow = list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.feed_follow_recommend_follow_btn);
        follow.performClick();
        idle();
        assertEquals("Following", follow.getText().toString());
        assertEquals(true, adapter.getInnerItemDataList().get(0).getUser().isFollowing());

        // A pull brings the followed user's works: the banner goes.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is SwipeRefreshLayout's private listener field. Calling it directly runs the
        // tab's refresh as a pull would, without a touch gesture.
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(tab.findViewById(R.id.feed_follow_refresh_layout))).onRefresh();
        idle();
        // The refresh swaps the recommendation adapter for the works adapter.
        assertTrue(list.getAdapter() instanceof FollowFeedAdapter);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void aFeedScreensResultRedrawsTheRecommendedRowWithItsFollowState() throws Exception {
        FollowFeedFragment tab = open();
        RecyclerView list = tab.findViewById(R.id.feed_follow_recycler_view);
        FollowRecommendRecycleAdapter adapter = (FollowRecommendRecycleAdapter) list.getAdapter();
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // Round-trips the first recommended user's first work through its string form and Gson,
        // which gives a separate Feed to change.
        Feed work = new Gson().fromJson(adapter.getInnerItemDataList().get(0).getFeeds().get(0).toString(), Feed.class);
        work.getUser().setFollowing(true); // followed on the video screen
        // The extras name the tab by id 2, as in open(), and give index 0. The value 1010 is the
        // request code handed to the tab's onActivityResult.
        tab.onActivityResult(1010, Activity.RESULT_OK, new Intent().putExtra("RESULT_EXTRA_KEY_FEED", work.toString())
                .putExtra("RESULT_EXTRA_KEY_FEED_INDEX", 0).putExtra("RESULT_EXTRA_KEY_TAB_ID", 2));
        idle();
        // Laid out again so the row is rebound with the updated follow state.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        TextView follow = list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.feed_follow_recommend_follow_btn);
        assertEquals("Following", follow.getText().toString());
        // A followed row's button reads Following and no longer accepts clicks.
        assertFalse(follow.isClickable());
    }
}
