/*
 * Robolectric tests for the own-profile works tab (ProfilePostFragment) and downloads tab
 * (ProfileDownloadFragment), driven against a MemesServer stub that serves from stubs/server.
 * setUp clears the login and writes the stub's base URL as the API host, so every app call in a
 * test reaches that server. host() attaches each fragment to a fresh BaseActivity and records its
 * controller in SCREENS, and tearDown ends all of those screens. Network work finishes off the
 * main thread, so tests poll with waitFor, which also drains the main looper. Two tests stage
 * races with an HttpServer of their own, either in front of the stub or in place of a file host,
 * that holds one chosen answer on a CountDownLatch until the test releases it.
 */
package xyz.fenverio.lolita.business.main.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.fragment.BaseFragment;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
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

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.apis.bean.LoginBean;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.profile.download.ProfileDownloadFragment;
import xyz.fenverio.lolita.business.main.profile.download.model.DownloadQuery;
import xyz.fenverio.lolita.business.main.profile.feed.ProfilePostFragment;
import xyz.fenverio.lolita.framework.image.download.DownloadManager;
import xyz.fenverio.lolita.framework.image.download.DownloadState;
import xyz.fenverio.lolita.framework.image.download.DownloadTask;
import xyz.fenverio.lolita.framework.net.ApiFactory;

/** The own-profile page's works and downloads tabs. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePagesTest {
    /**
     * A shared singleton, so its login state carries across tests; setUp and tearDown both clear
     * it.
     */
    private final LoginHelper helper = LoginHelper.LoginManager.getInstance();
    private MemesServer server;

    @Before
    public void setUp() throws Exception {
        helper.clearLoginInfo();
        // The stub serves from stubs/server, and its baseUrl becomes the API host on the next
        // line, so every app call in the test reaches it.
        server = new MemesServer(0, new File("stubs/server")).start();
        StorageManager.getDefault().putString(ApiFactory.KEY_HOST, server.baseUrl());
    }

    @After
    public void tearDown() {
        // Screens end so their presenters' listeners do not outlive the test.
        for (ActivityController<BaseActivity> screen : SCREENS) {
            screen.pause().stop().destroy();
        }
        // SCREENS is static, so clearing it stops the next test from ending these screens a second
        // time.
        SCREENS.clear();
        helper.clearLoginInfo();
        server.stop();
    }

    private void logIn() {
        // Gson builds the LoginBean straight from JSON, giving user id 1001, the same author id
        // the works test adds its works under.
        helper.saveLoginInfo(new Gson().fromJson("{\"user_id\":\"1001\",\"token\":\"t\"}", LoginBean.class));
    }

    /**
     * Polls up to 100 times, 50 ms apart, so it waits about 5 seconds at most, and drains the main
     * looper each round so that posted callbacks run; on timeout it returns quietly and the
     * caller's assertion reports the failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Static, so the list is shared by all tests in the class; tearDown empties it after each one.
     */
    private static final java.util.List<ActivityController<BaseActivity>> SCREENS = new java.util.ArrayList<>();

    private static ActivityController<BaseActivity> host(BaseFragment fragment) {
        // setup() takes the activity through create, start and resume before the fragment is
        // added.
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
        SCREENS.add(screen);
        screen.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void worksTabListsTheUsersWorksAndReachesTheEnd() throws Exception {
        logIn();
        ProfilePostFragment fragment = new ProfilePostFragment();
        host(fragment);
        RecyclerView list = fragment.getView().findViewById(R.id.profile_post_recycler_list);
        // Waits for the first load, then requires exactly one work for user 1001 and the no-data
        // view kept INVISIBLE.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, fragment.getView().findViewById(R.id.profile_post_no_data).getVisibility());
    }

    @Test
    public void worksTabRefreshedWhileTheNextPageLoadsShowsEachWorkOnce() throws Exception {
        // 1001 gets 24 more works: two pages in all.
        JsonArray works = server.state.getAsJsonArray("works");
        for (int i = 0; i < 24; i++) {
            JsonObject w = new Gson().fromJson("{\"type\":0,\"width\":2,\"height\":2,\"duration\":\"0\","
                    + "\"media\":\"a.png\",\"cover\":\"a.png\",\"likes\":[],\"shares\":0,\"author\":\"1001\"}",
                    JsonObject.class);
            // Ids run "700" through "7023", one per i, so the duplicate check at the end can tell
            // the works apart by id.
            w.addProperty("id", "70" + i);
            w.addProperty("caption", "work " + i);
            works.add(w);
        }
        // A front server of the test's own passes the calls on and holds the next page's answer
        // until released.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 makes the JDK bind any free loopback port, which is read back through
        // getAddress() below; a backlog of 0 takes the system default.
        HttpServer front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets other calls, the refresh among them, pass through while one handler
        // thread waits on the latch.
        front.setExecutor(Executors.newCachedThreadPool());
        front.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // substring(1) drops the path's leading slash so the path joins baseUrl the same way
            // the host string built below joins it.
            HttpURLConnection call = (HttpURLConnection) new URL(server.baseUrl()
                    + exchange.getRequestURI().toString().substring(1)).openConnection();
            call.setRequestMethod(exchange.getRequestMethod());
            // A body is forwarded only when one came in, and setDoOutput must be set before
            // getOutputStream is called.
            if (body.length > 0) {
                call.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
                call.setDoOutput(true);
                call.getOutputStream().write(body);
            }
            // The stub's answer is read in full before any hold, so the held page reflects the
            // server state at request time, before the removal below.
            byte[] answer = call.getInputStream().readAllBytes();
            // The next-page call is recognised by its request body containing "pcursor=20", the
            // cursor after the first 20 works.
            if (new String(body, StandardCharsets.UTF_8).contains("pcursor=20")) {
                asked.countDown();
                try {
                    // The wait is capped at 10 seconds so a stalled test cannot pin a server
                    // thread forever.
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            exchange.sendResponseHeaders(200, answer.length);
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        front.start();
        // From here on the app talks to the front server, not to the stub directly.
        StorageManager.getDefault().putString(ApiFactory.KEY_HOST,
                "http://127.0.0.1:" + front.getAddress().getPort() + "/");
        logIn();
        ProfilePostFragment fragment = new ProfilePostFragment();
        host(fragment);
        RecyclerView list = fragment.getView().findViewById(R.id.profile_post_recycler_list);
        KwaiRecyclerAdapter adapter = (KwaiRecyclerAdapter) list.getAdapter();
        // Waits until the first page of 20 works is in the adapter's item data.
        waitFor(() -> adapter.getInnerItemDataList().size() == 20);
        // Measuring and laying the list out gives it real bounds, so the scroll to the bottom is
        // expected to trigger the next-page call the latch detects.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.scrollBy(0, 100000);
        list.smoothScrollBy(0, 10);
        // The front server has received the pcursor=20 call and is now holding its answer.
        waitFor(() -> asked.getCount() == 0);
        assertEquals(0, asked.getCount());

        // Meanwhile the first work goes from the server, and the user pulls to refresh.
        synchronized (server.state) {
            works.remove(2);
        }
        // The refresh is started by publishing the event instead of driving the pull-to-refresh
        // view.
        EventPublish.publish("EVENT_PROFILE_REFRESH");
        // The head item changing away from "5003" shows that the refreshed page has replaced the
        // list.
        waitFor(() -> !"5003".equals(((Feed) adapter.getInnerItemDataList().get(0)).getPhoto().photoId));
        // Only after the refresh has landed does the held, stale next page go out, which stages
        // the race.
        release.countDown();
        // Gives the stale page up to about 5 seconds to land; the checks below then require that
        // it added nothing beyond the refreshed 20.
        waitFor(() -> adapter.getInnerItemDataList().size() > 20);
        Set<String> shown = new HashSet<>();
        for (Object feed : adapter.getInnerItemDataList()) {
            shown.add(((Feed) feed).getPhoto().photoId);
        }
        assertEquals(20, adapter.getInnerItemDataList().size());
        // A set of 20 ids for a list of 20 items means no work appears twice.
        assertEquals(20, shown.size());
        front.stop(0);
    }

    @Test
    public void downloadsTabListsFinishedDownloads() throws Exception {
        // The photo's url points at a media file on the stub server, so the download runs against
        // it.
        Feed feed = new Gson().fromJson("{\"photo\":{\"photo_id\":\"5001\",\"caption\":\"Mine\",\"url\":\""
                + server.baseUrl() + "media/cat_meme.png\"}}", Feed.class);
        DownloadTask task = new DownloadTask(feed, new HashMap<>());
        // Storage permissions are granted before the fragment starts, so no permission request
        // gets in the way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileDownloadFragment fragment = new ProfileDownloadFragment();
        host(fragment);
        View empty = fragment.getView().findViewById(R.id.profile_download_no_data);
        // With nothing downloaded yet, the tab first shows its empty view.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());

        DownloadManager.enqueue(task);
        RecyclerView list = fragment.getView().findViewById(R.id.profile_download_recycler_list);
        // All four conditions are polled together because the task's state and the tab's reload
        // finish at different times.
        waitFor(() -> task.state == DownloadState.Success && list.getAdapter() != null
                && list.getAdapter().getItemCount() == 1 && empty.getVisibility() == View.GONE);
        assertEquals(DownloadState.Success, task.state);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, empty.getVisibility());

        // A finished image opens the preview; a long press offers delete, and the tab reloads.
        list.measure(0, 0);
        // Layout is needed for findViewHolderForAdapterPosition to return a bound holder for row
        // 0.
        list.layout(0, 0, 480, 2000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.performClick();
        // getNextStartedActivity takes the intent the row click recorded, which is expected to
        // target PreviewActivity.
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(preview.getComponent().getClassName().endsWith("PreviewActivity"));
        row.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment more = (android.support.v4.app.DialogFragment)
                fragment.getActivity().getSupportFragmentManager().findFragmentByTag("more_dialog");
        ((android.view.ViewGroup) more.getView()).getChildAt(0).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0 && empty.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(!task.file.exists());
    }

    /** The downloads tab's row titled caption, laid out. */
    private static View row(RecyclerView list, String caption) {
        // Only attached children are searched, so a row scrolled out of the 4000-pixel layout
        // returns null just like a missing caption.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (caption.equals(((TextView) row.findViewById(R.id.profile_download_item_title)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static String shownState(RecyclerView list) {
        // Returns null when no row is captioned "Held"; at the first wait, String.valueOf turns
        // that null into "null", so startsWith stays safe.
        View row = row(list, "Held");
        return row == null ? null : ((TextView) row.findViewById(R.id.profile_download_item_state)).getText().toString();
    }

    @Test
    public void downloadsTabPausesAndResumesADownload() throws Exception {
        // A file server of the test's own holds the first answer after its first half until released.
        CountDownLatch release = new CountDownLatch(1);
        // Counts requests so that only the first answer is held and the resumed request streams
        // straight through.
        AtomicInteger requests = new AtomicInteger();
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/held.gif", exchange -> {
            boolean first = requests.incrementAndGet() == 1;
            // Declares 16384 bytes but sends 8192 and flushes, so the client sees exactly half:
            // 8192 / 16384 gives progress 50.
            exchange.sendResponseHeaders(200, 16384);
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[8192]);
                out.flush();
                // Only the first request waits after its half.
                if (first) {
                    release.await(10, TimeUnit.SECONDS);
                }
                out.write(new byte[8192]);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        files.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileDownloadFragment fragment = new ProfileDownloadFragment();
        host(fragment);
        RecyclerView list = fragment.getView().findViewById(R.id.profile_download_recycler_list);
        DownloadTask task = new DownloadTask(new Gson().fromJson("{\"photo\":{\"photo_id\":\"9001\",\"type\":1,"
                + "\"caption\":\"Held\",\"url\":\"http://127.0.0.1:" + files.getAddress().getPort()
                + "/held.gif\"}}", Feed.class), new HashMap<>());
        DownloadManager.enqueue(task);
        // Polls for both the task's progress of 50 and the row text, since the row updates after
        // the task does.
        waitFor(() -> task.progress == 50 && String.valueOf(shownState(list)).startsWith("Downloading"));
        assertTrue(shownState(list).startsWith("Downloading"));

        // Clicking a downloading row pauses it; the latch is released only after the click, so the
        // first response finishes only once the pause is in.
        row(list, "Held").performClick();
        release.countDown();
        waitFor(() -> "Paused 50%".equals(shownState(list)));
        assertEquals("Paused 50%", shownState(list));
        // A paused task stays in the downloading list rather than moving to finished.
        assertTrue(DownloadManager.getDownloadingList().contains(task));

        // The second click resumes, which sends a second request; this one is not held.
        row(list, "Held").performClick();
        waitFor(() -> task.state == DownloadState.Success && "".equals(shownState(list)));
        assertEquals("", shownState(list));
        // Every request starts from byte 0 with a 200, so 16384 means the file holds one full copy
        // and not the 8192-byte half plus a full copy (24576).
        assertEquals(16384, task.file.length());
        assertTrue(DownloadManager.getFinishedList().contains(task));
        // DownloadManager is used only through static calls, so the finished task is removed to
        // keep it out of later tests.
        DownloadManager.remove(new DownloadQuery.DownloadInfo(task));
        files.stop(0);
    }
}
