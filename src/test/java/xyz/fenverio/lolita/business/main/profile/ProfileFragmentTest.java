/*
 * Drives ProfileFragment inside a plain BaseActivity against a local stub server, checking what
 * the page shows, which screens its taps start, and how it reacts to published events, activity
 * results, app bar offsets and lifecycle changes. setUp clears any saved login and points the API
 * host at a fresh server; tearDown destroys the activity, clears the login again and stops the
 * server. open attaches the fragment and drains the main looper, and openLoggedIn first saves a
 * login for user 1001, then waits until the header and works list have loaded. next pops started
 * intents in order, so each tap's intent must be read before the next tap.
 */
package xyz.fenverio.lolita.business.main.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.android.kwai.foundation.player.KwaiPlayer;
import com.android.kwai.foundation.player.KwaiPlayerTexture;
import com.google.gson.Gson;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import memes.server.MemesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.login.apis.bean.LoginBean;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.launcher.apis.bean.NotifyCountBean;
import xyz.fenverio.lolita.business.main.profile.download.model.DownloadQuery;
import xyz.fenverio.lolita.business.preview.PreviewActivity;
import xyz.fenverio.lolita.framework.image.download.DownloadManager;
import xyz.fenverio.lolita.framework.image.download.DownloadTask;
import xyz.fenverio.lolita.framework.net.ApiFactory;

/** ProfileFragment as HomeActivity's profile page hosts it, in a cn.xuhao activity. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    /**
     * A shared singleton, so login state outlives a test unless cleared in both setUp and
     * tearDown.
     */
    private final LoginHelper helper = LoginHelper.LoginManager.getInstance();
    private MemesServer server;
    private ActivityController<BaseActivity> screen;

    @Before
    public void setUp() throws Exception {
        // Without this, a login stored by an earlier test would make the page open logged in.
        helper.clearLoginInfo();
        server = new MemesServer(0, new File("stubs/server")).start();
        StorageManager.getDefault().putString(ApiFactory.KEY_HOST, server.baseUrl());
    }

    @After
    public void tearDown() {
        if (screen != null) {
            // Runs the rest of the lifecycle so the fragment is torn down while the server it may
            // still call is running.
            screen.pause().stop().destroy();
        }
        helper.clearLoginInfo();
        server.stop();
    }

    /**
     * Gives up silently after 100 polls of 30 ms, about three seconds; the assertions that follow
     * then report the failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private BaseActivity open() {
        // setup() takes the activity through create, start and resume and makes it visible before
        // the fragment is added.
        screen = Robolectric.buildActivity(BaseActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ProfileFragment()).commitNow();
        // Runs tasks the fragment posted while attaching, such as delivering results of its first
        // requests.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    private BaseActivity openLoggedIn() throws Exception {
        helper.saveLoginInfo(new Gson().fromJson("{\"user_id\":\"1001\",\"token\":\"t\"}", LoginBean.class));
        BaseActivity activity = open();
        RecyclerView works = activity.findViewById(R.id.profile_post_recycler_list);
        TextView id = activity.findViewById(R.id.profile_user_id_tv);
        // Both header and works list must be filled, because callers tap rows and read header
        // counts right away.
        waitFor(() -> id.getText().length() > 0 && works.getAdapter().getItemCount() > 0);
        return activity;
    }

    private Intent next() {
        // Each call removes the intent it returns, so two taps need two calls in the same order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void loggedOutPageShowsTheCoverThenTheUserAfterLogin() throws Exception {
        BaseActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_not_login).getVisibility());
        // Logged out, the cover is shown and the top bar's end button is hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.top_bar_end_btn_view_id).getVisibility());

        helper.saveLoginInfo(new Gson().fromJson("{\"user_id\":\"1001\",\"token\":\"t\"}", LoginBean.class));
        EventPublish.publish("EVENT_ON_LOGIN_SUCCESS");
        // Both the login event and a pause and resume are given, so the page can pick up the saved
        // login before the wait.
        screen.pause().resume();
        TextView id = activity.findViewById(R.id.profile_user_id_tv);
        waitFor(() -> id.getText().length() > 0);
        assertEquals("ID: 1001", id.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.profile_not_login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_bar_end_btn_view_id).getVisibility());
    }

    @Test
    public void topBarAndHeaderOpenSettingsNoticesFollowingFansAndEdit() throws Exception {
        BaseActivity activity = openLoggedIn();
        EventPublish.publish("EVENT_NOTICE_COUNT_HAS_CHANGE",
                new Gson().fromJson("{\"count\":120}", NotifyCountBean.class));
        shadowOf(Looper.getMainLooper()).idle();
        TextView badge = activity.findViewById(R.id.top_bar_end_btn_msg_count_view_id);
        assertEquals("99+", badge.getText().toString());

        activity.findViewById(R.id.top_bar_end_btn_view_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening notices hides the badge and starts a screen routed to "notify".
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals("notify", next().getStringExtra("route"));

        activity.findViewById(R.id.top_bar_start_btn_view_id).performClick();
        // The remaining taps each start one screen, checked by class name or by the "route" extra.
        assertTrue(next().getComponent().getClassName().endsWith("SettingActivity"));
        activity.findViewById(R.id.profile_user_following_count_tv).performClick();
        assertEquals("follow", next().getStringExtra("route"));
        activity.findViewById(R.id.profile_user_fan_count_tv).performClick();
        assertEquals("fans", next().getStringExtra("route"));
        activity.findViewById(R.id.profile_edit_profile_btn).performClick();
        assertTrue(next().getComponent().getClassName().endsWith("KwaiWebViewActivity"));
    }

    @Test
    public void detailResultsUpdateOrDeleteTheWork() throws Exception {
        BaseActivity activity = openLoggedIn();
        RecyclerView works = activity.findViewById(R.id.profile_post_recycler_list);
        ProfileFeedAdapterView list = new ProfileFeedAdapterView(works);
        list.item(0).findViewById(R.id.feed_item_comment_btn).performClick();
        // The comment button starts DetailActivity for a result, and that request is reused to
        // send the result back.
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(detail.intent.getComponent().getClassName().endsWith("DetailActivity"));

        Feed changed = list.feed(0).clone();
        changed.getCount().commentCount = 9;
        // The edited work goes back as JSON with its index 0, as the detail screen would return
        // it.
        Intent result = new Intent().putExtra("RESULT_EXTRA_KEY_FEED", new Gson().toJson(changed))
                .putExtra("RESULT_EXTRA_KEY_FEED_INDEX", 0).putExtra("RESULT_EXTRA_KEY_TAB_ID", -9998);
        shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_OK, result);
        assertEquals(9, list.feed(0).getCount().commentCount);

        list.item(0).findViewById(R.id.feed_item_comment_btn).performClick();
        detail = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_OK,
                result.putExtra("RESULT_EXTRA_KEY_DELETE_FLAG", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, works.getAdapter().getItemCount());
        // With the only work deleted, the list is empty and the no-data view shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_post_no_data).getVisibility());
    }

    @Test
    public void headerShowsTheCacheThenTheServerAndALikeAddsToItsCount() throws Exception {
        // Seeds the header cache for user 1001 before the page opens, so it has something to show
        // before the server replies.
        StorageManager.getStore("feed").putString("feed_cache_key_1001",
                "{\"user_id\":\"1001\",\"name\":\"Cached\",\"likeCount\":50}");
        helper.saveLoginInfo(new Gson().fromJson("{\"user_id\":\"1001\",\"token\":\"t\"}", LoginBean.class));
        // Built without open(), which would drain the looper and could let the server reply before
        // the cached values are read.
        screen = Robolectric.buildActivity(BaseActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ProfileFragment()).commitNow();
        TextView name = screen.get().findViewById(R.id.profile_user_name_tv);
        TextView likes = screen.get().findViewById(R.id.profile_user_like_count_tv);
        assertEquals("Cached", name.getText().toString());
        assertEquals("50", likes.getText().toString());

        waitFor(() -> name.getText().toString().equals("Ann"));
        RecyclerView works = screen.get().findViewById(R.id.profile_post_recycler_list);
        waitFor(() -> works.getAdapter().getItemCount() > 0);
        // The server reports 0 likes, replacing the cached 50; one tap on a work's like button
        // raises the header count to 1 at once.
        assertEquals("0", likes.getText().toString());
        new ProfileFeedAdapterView(works).item(0).findViewById(R.id.feed_item_like_btn).performClick();
        assertEquals("1", likes.getText().toString());
    }

    @Test
    public void pullRefreshesOnlyWithTheBarExpandedAndTheTitleFollowsTheBar() throws Exception {
        BaseActivity activity = openLoggedIn();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.profile_refresh_view);
        AppBarLayout bar = activity.findViewById(R.id.profile_appbar_layout);
        // A private method of AppBarLayout, called by reflection to simulate scrolling without
        // touch events.
        Method offset = AppBarLayout.class.getDeclaredMethod("dispatchOffsetUpdates", int.class);
        offset.setAccessible(true);
        int height = activity.findViewById(R.id.profile_user_info_layout).getHeight();
        View topBar = activity.findViewById(R.id.profile_topbar_view);
        // An offset of minus the header's height collapses the bar fully: refreshing is then
        // disabled and the top bar shows the user name.
        offset.invoke(bar, -height);
        assertEquals(false, refresh.isEnabled());
        assertEquals("Ann", shownText(topBar));
        // Back at offset 0 the bar is expanded, so refreshing is enabled and the title is hidden,
        // which shownText reports as "".
        offset.invoke(bar, 0);
        assertTrue(refresh.isEnabled());
        assertEquals("", shownText(topBar));

        // The server's name changes, so seeing "Annie" proves the refresh fetched again rather
        // than reusing the page.
        server.find("users", "1001").addProperty("name", "Annie");
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        TextView name = activity.findViewById(R.id.profile_user_name_tv);
        waitFor(() -> name.getText().toString().equals("Annie"));
        assertEquals("Annie", name.getText().toString());
    }

    @Test
    public void deletingOwnWorkEmptiesTheTabAndRecountsTheHeader() throws Exception {
        BaseActivity activity = openLoggedIn();
        RecyclerView works = activity.findViewById(R.id.profile_post_recycler_list);
        TextView posts = activity.findViewById(R.id.profile_user_post_count_tv);
        // The stub server gives user 1001 a single work, so the header counts 1 before the delete.
        assertEquals("1", posts.getText().toString());
        new ProfileFeedAdapterView(works).item(0).findViewById(R.id.feed_item_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment more = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("more_dialog");
        ((android.view.ViewGroup) more.getView()).getChildAt(0).performClick();
        waitFor(() -> works.getAdapter().getItemCount() == 0 && posts.getText().toString().equals("0"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_post_no_data).getVisibility());
        assertEquals("0", posts.getText().toString());
    }

    @Test
    public void aVideoDownloadedOnTheDetailScreenPlaysInThePreviewFromTheDownloadsTab() throws Exception {
        // The detail screen asks to write storage, and the user allows it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The detail screen gets work 5003 as the Feed the server would send, and next() picks up
        // the intent that start() fired.
        Feed video = new Gson().fromJson(server.feedJson(server.find("works", "5003"), null, server.baseUrl()), Feed.class);
        DetailActivity.start(RuntimeEnvironment.getApplication(), -9997, video, "push");
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, next()).setup().visible();
        RecyclerView header = detail.get().findViewById(R.id.detail_recycler);
        // A snapshot of finished downloads, so the new task is found as the one entry not in it.
        List<DownloadTask> before = DownloadManager.getFinishedList();
        header.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.detail_download_btn).performClick();
        waitFor(() -> DownloadManager.getFinishedList().size() > before.size());
        detail.pause().stop().destroy();
        DownloadTask task = DownloadManager.getFinishedList().stream()
                .filter(t -> !before.contains(t)).findFirst().get();

        // Logged in, Me -> Downloads asks to read storage as well; the user allows it.
        BaseActivity activity = openLoggedIn();
        ((TabLayout) activity.findViewById(R.id.profile_tab_layout)).getTabAt(1).select();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        RecyclerView list = activity.findViewById(R.id.profile_download_recycler_list);
        // The downloads tab should list everything finished before plus the new video.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == before.size() + 1);
        list.measure(0, 0);
        // Layout at 480 by 4000 creates row views, which stay absent until the list is laid out.
        list.layout(0, 0, 480, 4000);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.profile_download_item_title);
            // Keeps the last row titled like the downloaded work; if none matches, row stays null
            // and the click below throws.
            row = title.getText().toString().equals("Three seconds of fame") ? list.getChildAt(i) : row;
        }
        row.performClick();

        Intent tapped = next();
        // The row's tap starts the preview with the downloaded file's path as extra.
        assertEquals(task.file.getPath(), tapped.getStringExtra("PREVIEW_PHOTO_PATH"));
        ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class, tapped).setup();
        KwaiPlayerView<KwaiPlayerTexture> view = preview.get().findViewById(R.id.preview_video_player_view);
        KwaiPlayer player = view.getTexture().getPlayer();
        waitFor(player::isPlaying);
        assertEquals(task.file.getPath(), player.mVideoPath);
        assertTrue(player.isPlaying());
        // Stopping the preview pauses the player, starting again resumes it, and destroying it
        // releases it.
        preview.pause().stop();
        assertTrue(player.isPaused());
        preview.start().resume();
        assertTrue(player.isPlaying());
        preview.pause().stop().destroy();
        assertTrue(player.isReleased());
        // Removes the download so later tests see the same finished list as before this one.
        DownloadManager.remove(new DownloadQuery.DownloadInfo(task));
    }

    @Test
    public void backSwitchesToTheFeedPage() throws Exception {
        BaseActivity activity = open();
        List<Object> pages = new ArrayList<>();
        IEventListener<Object> switcher = (key, page) -> pages.add(page);
        EventPublish.register("EVENT_REQUEST_PAGE_SWITCH", switcher);
        activity.onBackPressed();
        // Unregistered before asserting, so the listener never stays registered when the assertion
        // fails.
        EventPublish.unRegister("EVENT_REQUEST_PAGE_SWITCH", switcher);
        // Back on the profile page asks for one switch, to the feed page, and nothing else.
        assertEquals(List.of("page_feed"), pages);
    }

    /** The text of the shown TextViews under the view (the top bar's title). */
    private static String shownText(View view) {
        // Drains the looper first, so visibility changes posted by an offset update are applied
        // before reading.
        shadowOf(Looper.getMainLooper()).idle();
        // A hidden view hides its whole subtree, so nothing beneath it is counted.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                // Visible children's text is joined depth-first, in child order.
                text.append(shownText(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** The works list's rows laid out, and its works. */
    private static final class ProfileFeedAdapterView {
        private final RecyclerView list;

        ProfileFeedAdapterView(RecyclerView list) {
            this.list = list;
        }

        View item(int position) {
            list.measure(0, 0);
            // Without a measure and layout the RecyclerView has no view holders, and
            // findViewHolderForAdapterPosition would return null.
            list.layout(0, 0, 480, 4000);
            return list.findViewHolderForAdapterPosition(position).itemView;
        }

        Feed feed(int position) {
            // Reads the work straight from the adapter's data list, so tests see what the page
            // holds, not what a row displays.
            return (Feed) ((com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter) list.getAdapter())
                    .getInnerItemDataList().get(position);
        }
    }

    @Test
    public void loggedOutCoverStartsLogin() throws Exception {
        open().findViewById(R.id.not_login_to_login_btn).performClick();
        // The logged-out cover's login button starts LoginActivity.
        assertTrue(next().getComponent().getClassName().endsWith("LoginActivity"));
    }
}
