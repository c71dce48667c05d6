/*
 * Exercises the hot tab's refresh and row actions against a stub server: liking, following,
 * opening profiles and details, sharing, downloading, the more menu, video playback, and what
 * survives a restart. Each test starts from cleared tab-1 caches and a fresh server with the API
 * host pointed at it. Each ends by destroying the activity, logging out and stopping the server.
 * open() must run before the other helpers because it sets list and adapter. item() lays the list
 * out so a row's views exist. pull() fires the refresh listener and waits for the ids to change.
 * waitFor polls without failing, which leaves each check to the assertion after it. Tests that
 * rely on FeedPlayerManager or KwaiAB set those singletons up themselves.
 */
package xyz.fenverio.lolita.business.main.home.feed.hot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.event.EventPublish;

import com.android.kwai.foundation.ab.KwaiAB;
import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.android.kwai.foundation.share.ShareBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowToast;

import xyz.fenverio.lolita.ab.AbKeys;
import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.apis.bean.LoginBean;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.player.FeedPlayerManager;
import xyz.fenverio.lolita.business.main.home.feed.hot.adapter.HotFeedAdapter;
import xyz.fenverio.lolita.business.video.VideoPlayerActivity;
import xyz.fenverio.lolita.framework.image.download.DownloadManager;
import xyz.fenverio.lolita.framework.image.download.DownloadState;
import xyz.fenverio.lolita.framework.image.download.DownloadTask;
import xyz.fenverio.lolita.framework.net.ApiFactory;

/** The hot tab's pull to refresh, auto-play and item actions (tab id 1, first page 5001, 5002). */
@RunWith(RobolectricTestRunner.class)
public class HotFeedItemsTest {
    private MemesServer server;
    /**
     * Null until open() runs, which tearDown checks for.
     */
    private ActivityController<BaseActivity> screen;
    private RecyclerView list;
    /**
     * Both are set by open(). The restart test points adapter at a second tab.
     */
    private HotFeedAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // Removes tab 1's stored refresh and prefetch lists so open() always begins with a network
        // load and waits for a fresh prefetch.
        CacheStorage.remove("CACHE_REFRESH_FEED_DATA_LIST1");
        CacheStorage.remove("CACHE_PREFETCH_FEED_DATA_LIST1");
        server = new MemesServer(0, new File("stubs/server")).start();
        StorageManager.getDefault().putString(ApiFactory.KEY_HOST, server.baseUrl());
    }

    @After
    public void tearDown() {
        // Stays null when a test fails before it reaches open().
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        LoginHelper.LoginManager.get().clearLoginInfo();
        server.stop();
    }

    private static void logIn(String uid) {
        // Stores a login for the given user id with the token t.
        LoginHelper.LoginManager.get().saveLoginInfo(
                new Gson().fromJson("{\"user_id\":\"" + uid + "\",\"token\":\"t\"}", LoginBean.class));
    }

    private static void likeWithoutLogin(boolean inGroup) {
        abGroup(AbKeys.Login.LIKE_WITHOUT_LOGIN, inGroup);
    }

    /** Picks a device id whose group of the experiment (logged out) is the one asked for. */
    private static void abGroup(Pair<String, Integer> experiment, boolean inGroup) {
        // Clears the user id first. Each round then sets device0, device1 and so on until the
        // group read back matches, with no cap on rounds. The last device id stays set for the
        // rest of the test.
        KwaiAB.setUserId("");
        for (int i = 0; KwaiAB.read(experiment.first).isGroup(experiment.second) != inGroup; i++) {
            KwaiAB.setDid("device" + i);
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks the condition before each sleep, so it returns at once when the condition already
        // holds. It gives up silently after 100 rounds of 30 ms, about three seconds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The tab selected in a cn.xuhao activity, its first page shown and the next prefetched. */
    private void open() throws Exception {
        screen = Robolectric.buildActivity(BaseActivity.class).setup();
        HotFeedFragment tab = new HotFeedFragment();
        Bundle args = new Bundle();
        args.putInt("HOME_FEED_FRAGMENT_INDEX", 0);
        args.putInt("HOME_FEED_TAB_ID", 1);
        tab.setArguments(args);
        EventPublish.publishStick("EVENT_ON_FEED_PAGER_SELECTED0");
        // commitNow creates the view at once, so the list can be read on the next line.
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        list = tab.findViewById(R.id.feed_hot_recycler_view);
        adapter = (HotFeedAdapter) list.getAdapter();
        // The prefetched batch must be stored before tests pull, because the first pull shows that
        // batch.
        waitFor(() -> ids().size() == 2 && CacheStorage.contains("CACHE_PREFETCH_FEED_DATA_LIST1"));
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (Object feed : adapter.getInnerItemDataList()) {
            ids.add(((Feed) feed).getPhoto().photoId);
        }
        return ids;
    }

    private Feed feed(int position) {
        return (Feed) adapter.getInnerItemDataList().get(position);
    }

    private View item(int position, int id) {
        // measure and layout make RecyclerView bind rows. At 4000 pixels tall the list fits the
        // rows the tests use, and each call lays out again so rows reflect changed data. A
        // position that is not laid out gives a null holder.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private void pull() throws Exception {
        SwipeRefreshLayout refresh = screen.get().findViewById(R.id.feed_hot_refresh_layout);
        // Reaches the private listener that a pull gesture would trigger.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        List<String> before = ids();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Returns even if the ids never change, so a refresh that brings the same list is caught
        // only by the caller's assertion.
        waitFor(() -> !ids().equals(before));
    }

    private void clickMoreItem(int index) {
        // Drains the main looper so the dialog shown by the more button is committed before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The index selects which child of the dialog's root view is clicked.
        android.support.v4.app.DialogFragment more = (android.support.v4.app.DialogFragment)
                screen.get().getSupportFragmentManager().findFragmentByTag("more_dialog");
        ((ViewGroup) more.getView()).getChildAt(index).performClick();
    }

    @Test
    public void pullToRefreshShowsTheNextBatch() throws Exception {
        open();
        assertEquals(List.of("5001", "5002"), ids());
        pull();
        // A refresh replaces the list with the next batch rather than adding to it.
        assertEquals(List.of("5003", "5001"), ids());
    }

    @Test
    public void autoPlayFollowsTheSetting() throws Exception {
        // Released first so that no photo id from an earlier test is current.
        FeedPlayerManager.getInstance().releasePlayer();
        StorageManager.getDefault().putBoolean("auto_play_enable", false);
        open();
        pull();
        // With auto play off, nothing plays even after a refresh, and the current id stays empty.
        assertEquals("", FeedPlayerManager.getInstance().getCurrentPhotoId());

        StorageManager.getDefault().putBoolean("auto_play_enable", true);
        // The event tells the tab that the setting changed. The tab then plays the top row, 5003.
        EventPublish.publish("event_auto_play_turn_on");
        waitFor(() -> "5003".equals(FeedPlayerManager.getInstance().getCurrentPhotoId()));
        assertEquals("5003", FeedPlayerManager.getInstance().getCurrentPhotoId());
    }

    @Test
    public void likeNeedsLoginThenTogglesWithTheCountNeverBelowZero() throws Exception {
        // Puts the device outside the login-free like group, so a logged-out like must ask for
        // login.
        likeWithoutLogin(false);
        open();
        TextView count = (TextView) item(0, R.id.feed_item_like_num);
        item(0, R.id.feed_item_like_btn).performClick();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(login.getComponent().getClassName().endsWith("LoginActivity"));
        assertFalse(feed(0).getPhoto().liked);

        logIn("1002");
        item(0, R.id.feed_item_like_btn).performClick();
        assertTrue(feed(0).getPhoto().liked);
        // Liking raised the count by one, to 3. The next click unlikes, and the label then shows
        // 2.
        assertEquals(3, feed(0).getCount().likeCount);
        item(0, R.id.feed_item_like_btn).performClick();
        assertEquals("2", count.getText().toString());
        // Forces a liked row with a count of zero. Unliking it must leave the count at 0, not -1.
        feed(0).getCount().likeCount = 0;
        feed(0).getPhoto().liked = true;
        item(0, R.id.feed_item_like_btn).performClick();
        assertEquals(0, feed(0).getCount().likeCount);
    }

    @Test
    public void logoutClearsTheLikedFlags() throws Exception {
        // Every piece of state the logout handler reads is set here: no stored page, the AB group, the login.
        StorageManager.get("feed").remove("feed_cache_key_1");
        abGroup(AbKeys.AutoPlay.EXPERIMENT, false);
        logIn("1002");
        open();
        // Likes row 0 so that logout has a flag to clear.
        item(0, R.id.feed_item_like_btn).performClick();
        assertTrue(feed(0).getPhoto().liked);
        boolean[] loggedOut = {false};
        // The callback flips the flag when logout finishes, and waitFor polls for it.
        LoginHelper.LoginManager.get().logout(() -> loggedOut[0] = true);
        waitFor(() -> loggedOut[0]);
        assertTrue(loggedOut[0]);
        assertFalse(feed(0).getPhoto().liked);
    }

    @Test
    public void followTheAuthorReadsFollowingAndShowsTheServersRefusal() throws Exception {
        logIn("1003");
        open();
        // Row 0's author is another user, so the follow goes through and the label changes once
        // the reply arrives.
        TextView follow = (TextView) item(0, R.id.feed_item_follow_btn_tv);
        follow.performClick();
        waitFor(() -> feed(0).getUser().isFollowing());
        assertEquals("Following", follow.getText().toString());

        // Author 1003 is the viewer: the server refuses with 109 and its message.
        item(1, R.id.feed_item_follow_btn_tv).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("You cannot follow yourself", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void authorOpensTheGuestProfileOrTheOwnProfilePage() throws Exception {
        logIn("1003");
        open();
        item(0, R.id.feed_item_avatar).performClick();
        // Row 0's author is another user, so the avatar starts the guest profile for a result.
        ShadowActivity.IntentForResult guest = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertTrue(guest.intent.getComponent().getClassName().endsWith("GuestProfileActivity"));

        List<Object> pages = new ArrayList<>();
        cn.xuhao.android.lib.event.IEventListener<Object> switcher = (key, page) -> pages.add(page);
        // The listener is registered only around the click on row 1, whose author is the viewer,
        // so pages holds only what that click published.
        EventPublish.register("EVENT_REQUEST_PAGE_SWITCH", switcher);
        item(1, R.id.feed_item_avatar).performClick();
        EventPublish.unRegister("EVENT_REQUEST_PAGE_SWITCH", switcher);
        assertEquals(List.of("page_profile"), pages);

        // The guest page's result replaces the item (its author now followed).
        Feed changed = feed(0).clone();
        changed.getUser().setFollowing(true);
        // Passing the result back through the shadow runs the tab's result handling. This result
        // gives the row under RESULT_EXTRA_KEY_POSITION.
        shadowOf(screen.get()).receiveResult(guest.intent, Activity.RESULT_OK, new Intent()
                .putExtra("RESULT_EXTRA_KEY_FEED", new Gson().toJson(changed))
                .putExtra("RESULT_EXTRA_KEY_POSITION", 0).putExtra("RESULT_EXTRA_KEY_TAB_ID", 1));
        assertTrue(feed(0).getUser().isFollowing());
    }

    @Test
    public void detailResultUpdatesCountsOrDeletesTheItem() throws Exception {
        open();
        item(0, R.id.feed_item_img).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertTrue(detail.intent.getComponent().getClassName().endsWith("DetailActivity"));

        Feed changed = feed(0).clone();
        changed.getCount().commentCount = 7;
        // The result names the row by index 0 and the tab by id 1, matching open().
        Intent result = new Intent().putExtra("RESULT_EXTRA_KEY_FEED", new Gson().toJson(changed))
                .putExtra("RESULT_EXTRA_KEY_FEED_INDEX", 0).putExtra("RESULT_EXTRA_KEY_TAB_ID", 1);
        shadowOf(screen.get()).receiveResult(detail.intent, Activity.RESULT_OK, result);
        assertEquals(7, feed(0).getCount().commentCount);

        item(0, R.id.feed_item_img).performClick();
        detail = shadowOf(screen.get()).getNextStartedActivityForResult();
        // The same intent, now with the delete flag, removes row 0. The looper drain lets the
        // removal run before the ids are read.
        shadowOf(screen.get()).receiveResult(detail.intent, Activity.RESULT_OK,
                result.putExtra("RESULT_EXTRA_KEY_DELETE_FLAG", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("5002"), ids());
    }

    @Test
    public void shareSendsTheFileAndCountsIt() throws Exception {
        // Granted up front so that sharing proceeds without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        int shared = ShareBuilder.SHARED.size();
        item(1, R.id.feed_item_share_btn).performClick();
        // ShareBuilder.SHARED grows by one per share. The wait is on that count, and after it row
        // 1's share count must read 2 in both the data and the label.
        waitFor(() -> ShareBuilder.SHARED.size() > shared);
        assertEquals(shared + 1, ShareBuilder.SHARED.size());
        assertEquals(2, feed(1).getCount().shareCount);
        assertEquals("2", ((TextView) item(1, R.id.feed_item_share_num)).getText().toString());
    }

    @Test
    public void downloadPutsTheFileOnDiskOnlyWithPermission() throws Exception {
        open();
        item(0, R.id.feed_item_download_btn).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
        // Answers the request with -1, PERMISSION_DENIED, for both permissions. The tab must then
        // show a failure toast and queue nothing for this row.
        screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {-1, -1});
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertTrue(DownloadManager.getDownloadingList().stream().noneMatch(t -> t.feed.equals(feed(0))));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permissions granted, the same click queues a task for row 0's feed.
        item(0, R.id.feed_item_download_btn).performClick();
        DownloadTask task = DownloadManager.getDownloadingList().stream()
                .filter(t -> t.feed.equals(feed(0))).findFirst().orElse(null);
        assertNotNull(task);
        waitFor(() -> task.state == DownloadState.Success);
        assertEquals(DownloadState.Success, task.state);
        assertTrue(task.file.length() > 0);
        // Removes the finished task from DownloadManager's list.
        DownloadManager.remove(new xyz.fenverio.lolita.business.main.profile.download.model.DownloadQuery.DownloadInfo(task));
    }

    @Test
    public void moreMenuDeletesOwnWorkAndDislikesOthers() throws Exception {
        // User 1002 is the author of 5001 at row 0, so the first more-menu item deletes it. The
        // stored refresh list must lose it too.
        logIn("1002");
        open();
        item(0, R.id.feed_item_more).performClick();
        clickMoreItem(0);
        waitFor(() -> !ids().contains("5001"));
        assertEquals(List.of("5002"), ids());
        assertEquals(List.of("5002"), CacheStorage.<List<Feed>>get("CACHE_REFRESH_FEED_DATA_LIST1").stream()
                .map(f -> f.getPhoto().photoId).toList());

        // Row 0 is now 5002, another user's work. The same first item dislikes it, and the row is
        // gone without waiting on the server.
        item(0, R.id.feed_item_more).performClick();
        clickMoreItem(0);
        assertTrue(ids().isEmpty());
    }

    @Test
    public void videoPlaysPausesResumesReplaysMutesAndGoesFullScreen() throws Exception {
        // Auto play and mute are off and the player is released, so playback starts only from the
        // clicks below.
        StorageManager.getDefault().putBoolean("auto_play_enable", false);
        StorageManager.getDefault().putBoolean("mute_enable", false);
        FeedPlayerManager players = FeedPlayerManager.getInstance();
        players.releasePlayer();
        open();
        // After the pull, row 0 is 5003, the video.
        pull();
        KwaiPlayerView video = (KwaiPlayerView) item(0, R.id.feed_item_video_view);
        video.performClick();
        waitFor(players::isPlaying);
        assertEquals("5003", players.getCurrentPhotoId());
        // Two more clicks leave the player paused, and one click after that resumes it.
        video.performClick();
        video.performClick();
        assertTrue(players.paused);
        assertFalse(players.isPlaying());
        video.performClick();
        assertTrue(players.isPlaying());
        // Advances the looper clock by four seconds, which lets the clip complete. A click on a
        // completed video replays it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(players.isCompleted());
        video.performClick();
        assertTrue(players.isPlaying());

        // The volume button turns mute on in both the stored setting and the player.
        item(0, R.id.feed_item_volume).performClick();
        assertTrue(StorageManager.getDefault().getBoolean("mute_enable", false));
        assertTrue(players.muted);

        // The mode at index 1 opens DetailActivity. After row 0's width is set to 96, the mode at
        // index 0 opens VideoPlayerActivity instead.
        video.setScreenMode(KwaiPlayerView.ScreenMode.values()[1]);
        assertTrue(shadowOf(screen.get()).getNextStartedActivityForResult().intent.getComponent()
                .getClassName().endsWith("DetailActivity"));
        feed(0).getPhoto().width = 96;
        video.setScreenMode(KwaiPlayerView.ScreenMode.values()[0]);
        assertTrue(shadowOf(screen.get()).getNextStartedActivityForResult().intent.getComponent()
                .getClassName().endsWith("VideoPlayerActivity"));
    }

    @Test
    public void leavingTheFullScreenPlayerHandsThePlaybackBackToItsRow() throws Exception {
        StorageManager.getDefault().putBoolean("auto_play_enable", false);
        FeedPlayerManager players = FeedPlayerManager.getInstance();
        players.releasePlayer();
        server.find("works", "5003").addProperty("width", 96); // a wide video opens the player
        open();
        pull();
        KwaiPlayerView video = (KwaiPlayerView) item(0, R.id.feed_item_video_view);
        video.performClick();
        waitFor(players::isPlaying);
        video.setScreenMode(KwaiPlayerView.ScreenMode.FULL_SCREEN);
        ShadowActivity.IntentForResult started = shadowOf(screen.get()).getNextStartedActivityForResult();
        // Building the player activity from the started intent lets it take over the shared player
        // view.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started.intent)
                .setup().get();
        assertSame(player.findViewById(R.id.video_player_view), players.playerView);

        player.onBackPressed();
        // The back press sets the player's result, which is handed to the tab as if the player had
        // finished. The view then returns to the row with playback still running.
        shadowOf(screen.get()).receiveResult(started.intent, shadowOf(player).getResultCode(),
                shadowOf(player).getResultIntent());
        assertSame(video, players.playerView);
        assertTrue(players.isPlaying());
        // Released so that a playing player does not carry into later tests.
        players.releasePlayer();
    }

    @Test
    public void nextStartShowsTheStoredListAndReselectScrollsToTop() throws Exception {
        open();
        // Scrolling to the end loads the next page, for four items in all.
        list.scrollBy(0, 10000);
        waitFor(() -> ids().size() == 4);
        // The suffix is the tab id. The event scrolls the list back to position 0.
        EventPublish.publish("EVENT_REQUEST_FEED_SCROLL_TO_TOP1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        // The first activity is closed here. screen then holds the second activity, which tearDown
        // destroys.
        screen.pause().stop().destroy();

        // A new start: nothing in memory, the server gone, the stored page is shown.
        CacheStorage.remove("CACHE_REFRESH_FEED_DATA_LIST1");
        CacheStorage.remove("CACHE_PREFETCH_FEED_DATA_LIST1");
        server.stop();
        screen = Robolectric.buildActivity(BaseActivity.class).setup();
        HotFeedFragment tab = new HotFeedFragment();
        Bundle args = new Bundle();
        // Only the tab id is given this time.
        args.putInt("HOME_FEED_TAB_ID", 1);
        tab.setArguments(args);
        EventPublish.publishStick("EVENT_ON_FEED_PAGER_SELECTED0");
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        adapter = (HotFeedAdapter) ((RecyclerView) tab.findViewById(R.id.feed_hot_recycler_view)).getAdapter();
        // The toast marks the failed load attempt as finished. The list must still show the stored
        // first page.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(List.of("5001", "5002"), ids());
    }

    @Test
    public void reportOpensTheReportPageAfterLogin() throws Exception {
        open();
        item(0, R.id.feed_item_more).performClick();
        clickMoreItem(1);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getComponent().getClassName().endsWith("LoginActivity"));
        // Once logged in, the same menu item opens the report page in the web view.
        logIn("1003");
        item(0, R.id.feed_item_more).performClick();
        clickMoreItem(1);
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(report.getComponent().getClassName().endsWith("KwaiWebViewActivity"));
    }

    @Test
    public void gifRowLoadsTheGifItself() throws Exception {
        open();
        // The row's request as Fresco describes it (the GIF decoder's native library does not
        // load under Robolectric, so nothing is decoded).
        String request = ((SimpleDraweeView) item(1, R.id.feed_item_img)).getController().toString();
        // The trailing comma ends the uri field, so a longer uri would not match.
        assertTrue(request.contains("uri=" + server.baseUrl() + "media/dance.gif,"));
    }

    @Test
    public void likeWithoutLoginInTheAbGroupIsCountedAndSurvivesARefresh() throws Exception {
        // Puts the device in the login-free like group, so the like below is counted without
        // opening login.
        likeWithoutLogin(true);
        open();
        item(0, R.id.feed_item_like_btn).performClick();
        assertTrue(feed(0).getPhoto().liked);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The server counts it for the device. The first pull shows the batch prefetched before
        // the like; later pulls bring 5001 back at the top as the server has it (how many depends
        // on how many batches the prefetches took meanwhile).
        waitFor(() -> server.find("works", "5001").getAsJsonArray("likes").size() == 3);
        pull();
        // Allows at most six more pulls. The assertions below fail if 5001 has not returned to the
        // top by then.
        for (int i = 0; i < 6 && !ids().get(0).equals("5001"); i++) {
            pull();
        }
        assertEquals("5001", ids().get(0));
        // The like flag and the count of 3 came back from the server, so they survive the reload.
        assertTrue(feed(0).getPhoto().liked);
        assertEquals(3, feed(0).getCount().likeCount);
    }
}
