/*
 * Exercises the guest profile screen against a MemesServer started with port 0 from the
 * stubs/server data, with the app's stored API host pointed at it before each test. startServer
 * adds 24 image works by user 1003 so that user's list spans two pages; stopServer clears any
 * saved login and stops the server. Screens are opened the way callers open them, through
 * startWithUserId or startWithFeed, and the captured intent is then built into the real activity.
 * waitFor only polls, so the assertions after it are what fail a test.
 */
package xyz.fenverio.lolita.business.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;

import memes.server.MemesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.guest.adapter.GuestRecyclerAdapter;
import xyz.fenverio.lolita.business.login.apis.bean.LoginBean;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.profile.apis.bean.ProfileBean;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import cn.xuhao.android.lib.fragment.BaseFragment;

@RunWith(RobolectricTestRunner.class)
public class GuestProfileActivityTest {
    /**
     * A fresh server per test; tests edit its state JSON directly to set up server-side
     * conditions.
     */
    private MemesServer server;

    @Before
    public void startServer() throws Exception {
        server = new MemesServer(0, new File("stubs/server")).start();
        // Points the app's network layer at this server by storing its base URL under the host
        // key.
        StorageManager.getDefault().putString(ApiFactory.KEY_HOST, server.baseUrl());
        // Ids come from string concatenation: i = 0 gives "900" and i = 23 gives "9023".
        for (int i = 0; i < 24; i++) {
            // Each work is parsed from the same 2x2 image template with no likes; id, author and
            // caption are filled in per copy.
            JsonObject w = new Gson().fromJson("{\"type\":0,\"width\":2,\"height\":2,\"duration\":\"0\","
                    + "\"media\":\"a.png\",\"cover\":\"a.png\",\"likes\":[],\"shares\":0}", JsonObject.class);
            w.addProperty("id", "90" + i);
            w.addProperty("author", "1003");
            w.addProperty("caption", "work " + i);
            server.state.getAsJsonArray("works").add(w);
        }
    }

    @After
    public void stopServer() {
        // The login lives in a singleton, so it is cleared to keep a signed-in state from reaching
        // the next test.
        LoginHelper.LoginManager.getInstance().clearLoginInfo();
        server.stop();
    }

    /**
     * Polls up to 200 times with a 20 ms sleep, about four seconds, idling the main looper each
     * round so posted callbacks run; on timeout it returns without failing.
     */
    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private GuestProfileActivity open(String userId) {
        // as the IM recommend list does, from an activity
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        GuestProfileActivity.startWithUserId(from, userId);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // visible lets the RecyclerView lay out so scrolling can trigger the next page.
        return Robolectric.buildActivity(GuestProfileActivity.class, intent).setup().visible().get();
    }

    private static ProfileBean.ProfileInfo header(GuestRecyclerAdapter adapter) {
        return (ProfileBean.ProfileInfo) adapter.getHeaderDataList().get(0);
    }

    @Test
    public void opensByUserIdShowsProfileAndPagesWorksToTheEnd() throws Exception {
        GuestProfileActivity activity = open("1003");
        RecyclerView list = activity.findViewById(R.id.guest_profile_recycler_view);
        GuestRecyclerAdapter adapter = (GuestRecyclerAdapter) list.getAdapter();
        // The first page holds 20 works.
        waitFor(() -> !header(adapter).isPlaceHoldInfo() && adapter.getInnerItemDataList().size() == 20);
        assertFalse(header(adapter).isPlaceHoldInfo());
        assertEquals(20, adapter.getInnerItemDataList().size());

        for (int round = 0; round < 3; round++) {
            // Each round jumps far past the end and then scrolls a little more, so scroll events
            // keep arriving after the second page; any extra load would push the final count past
            // 25.
            list.scrollBy(0, 100000);
            list.smoothScrollBy(0, 10);
            waitFor(() -> adapter.getInnerItemDataList().size() > 20);
        }
        // 25 works of 1003 (one in the data file): the second page ends the list, no more loads
        assertEquals(25, adapter.getInnerItemDataList().size());
    }

    @Test
    public void withoutUserIdFinishes() {
        // Without the EXTRA_KEY_USERID extra, create alone must leave the activity finishing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuestProfileActivity.class);
        assertTrue(Robolectric.buildActivity(GuestProfileActivity.class, intent).create().get().isFinishing());
    }

    @Test
    public void followShowsServerMessageOn109ThenFollows() throws Exception {
        // The saved login makes the follow button act as 1001.
        LoginHelper.LoginManager.getInstance().saveLoginInfo(
                new Gson().fromJson("{\"user_id\":\"1001\",\"token\":\"t\"}", LoginBean.class));
        GuestProfileActivity activity = open("1003");
        RecyclerView list = activity.findViewById(R.id.guest_profile_recycler_view);
        GuestRecyclerAdapter adapter = (GuestRecyclerAdapter) list.getAdapter();
        waitFor(() -> !header(adapter).isPlaceHoldInfo());
        // Baseline fan count: the refused follow must leave it and the accepted one must raise it
        // by one.
        int fans = header(adapter).getFansCount();
        assertFalse(header(adapter).isFollowing());

        // someone else followed meanwhile: the server refuses with 109
        JsonArray follows = server.state.getAsJsonObject("follows").getAsJsonArray("1001");
        // With 1003 already in 1001's follows on the server, the click ends in the server's
        // message as a toast while follow state and fan count stay as they were.
        follows.add("1003");
        activity.findViewById(R.id.profile_follow_btn).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You already follow this user", ShadowToast.getTextOfLatestToast());
        assertFalse(header(adapter).isFollowing());
        assertEquals(fans, header(adapter).getFansCount());

        // Removes the entry just added, the last one, so the second click succeeds and the button
        // switches to the unfollow text.
        follows.remove(follows.size() - 1);
        activity.findViewById(R.id.profile_follow_btn).performClick();
        waitFor(() -> header(adapter).isFollowing());
        assertTrue(header(adapter).isFollowing());
        assertEquals(fans + 1, header(adapter).getFansCount());
        assertEquals(activity.getString(R.string.guest_profile_unfollow_btn_text),
                ((TextView) activity.findViewById(R.id.profile_follow_btn)).getText().toString());
    }

    @Test
    public void opensByFeedAndReturnsItWithTheServersFollowState() throws Exception {
        LoginHelper.LoginManager.getInstance().saveLoginInfo(
                new Gson().fromJson("{\"user_id\":\"1001\",\"token\":\"t\"}", LoginBean.class));
        JsonObject work = null;
        // Scans every work and keeps the last one authored by 1002.
        for (com.google.gson.JsonElement e : server.state.getAsJsonArray("works")) {
            if (e.getAsJsonObject().get("author").getAsString().equals("1002")) {
                work = e.getAsJsonObject();
            }
        }
        // the feed's copy says "not following"; 1001 follows 1002 on the server
        Feed feed = new Gson().fromJson(server.feedJson(work, null, server.baseUrl()), Feed.class);
        // Forcing following to false means a true follow state can only come from the server.
        feed.getUser().setFollowing(false);
        android.support.v4.app.FragmentActivity host =
                Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        // startWithFeed takes a fragment, so an empty BaseFragment is attached with commitNow,
        // which adds it before the call.
        BaseFragment fragment = new BaseFragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        // The 7 and 3 come back in the result as tab id and position.
        GuestProfileActivity.startWithFeed(fragment, feed, 7, 3);
        Intent intent = shadowOf(host).getNextStartedActivity();
        GuestProfileActivity activity =
                Robolectric.buildActivity(GuestProfileActivity.class, intent).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.guest_profile_recycler_view);
        GuestRecyclerAdapter adapter = (GuestRecyclerAdapter) list.getAdapter();
        // Checked before any wait: the header is filled from the feed's user at once.
        assertEquals(feed.getUser().getName(), header(adapter).getName());
        waitFor(() -> !header(adapter).isPlaceHoldInfo());
        // Once the profile loads, the header follows the server and shows following.
        assertTrue(header(adapter).isFollowing());

        // Back sets the result carrying position, tab id and the feed as JSON, whose user now
        // reads as followed.
        activity.onBackPressed();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(3, result.getIntExtra("RESULT_EXTRA_KEY_POSITION", -1));
        assertEquals(7, result.getIntExtra("RESULT_EXTRA_KEY_TAB_ID", -1));
        assertTrue(new Gson().fromJson(result.getStringExtra("RESULT_EXTRA_KEY_FEED"), Feed.class)
                .getUser().isFollowing());
    }
}
