/*
 * Runs the app from the splash screen to the home screen while the API host points at a loopback
 * port with nothing listening, waits for the hot tab's network error view, then starts the stub
 * server on that same port and clicks retry. The test depends on state the app keeps outside the
 * activities: tab 1's stored lists in CacheStorage and the host preference in StorageManager.
 * hotTab is polled until the feed page's hot tab has a view, because the retry step and the list
 * check both read from that view.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static xyz.fenverio.lolita.memes.ServerRule.waitFor;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.android.kwai.foundation.lib_storage.preference.StorageManager;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import memes.server.MemesServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.hot.HotFeedFragment;
import xyz.fenverio.lolita.business.main.home.feed.hot.adapter.HotFeedAdapter;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.business.splash.SplashActivity;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.memes.ServerRule;

/** The home screen's hot tab without the server: its error view shows, and retry loads the tab once the server answers. */
@RunWith(RobolectricTestRunner.class)
public class NetworkErrorPresenterTest {
    @Rule public final ServerRule app = new ServerRule();

    @Test
    public void aTabThatCannotLoadShowsTheErrorAndRetryLoadsItOnceTheServerAnswers() throws Exception {
        // Clears tab 1's stored refresh and prefetch lists so that data left by an earlier run
        // cannot fill the tab in place of the error view.
        CacheStorage.remove("CACHE_REFRESH_FEED_DATA_LIST1");
        CacheStorage.remove("CACHE_PREFETCH_FEED_DATA_LIST1");
        StorageManager.getDefault().put("statement_alert_flag", true);
        // The rate dialog's endless star animation would keep Robolectric's looper busy.
        StorageManager.getDefault().put("score_dialog_displayed", false);
        // The splash starts home by itself. The one-slot array lets the lambda hand that intent
        // out, because a lambda can only capture effectively final locals.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] home = new Intent[1];
        waitFor(() -> (home[0] = shadowOf(splash).getNextStartedActivity()) != null);

        // From here the app's calls go to a loopback port that nothing listens on yet.
        int port;
        // Port 0 asks the system for any free port. The socket closes at the end of the try block,
        // so the port number is known but nothing is bound to it until the stub server takes it.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        StorageManager.getDefault().putString(ApiFactory.KEY_HOST, "http://127.0.0.1:" + port + "/");
        // Home is built from the intent the splash started, so it receives whatever extras the
        // splash put on it.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home[0]).setup();
        HotFeedFragment[] hot = new HotFeedFragment[1];
        waitFor(() -> (hot[0] = hotTab(controller.get())) != null);
        View error = hot[0].getView().findViewById(R.id.feed_network_error_root);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, error.getVisibility());

        // The stub server binds the port the app already points at, so retry needs no change of
        // host.
        MemesServer back = new MemesServer(port, new File("stubs/server")).start();
        try {
            error.findViewById(R.id.network_error_retry_btn).performClick();
            RecyclerView list = hot[0].getView().findViewById(R.id.feed_hot_recycler_view);
            HotFeedAdapter adapter = (HotFeedAdapter) list.getAdapter();
            // Both conditions are awaited together, because the error view can be hidden before
            // the adapter has received the first page.
            waitFor(() -> error.getVisibility() == View.GONE && !adapter.getInnerItemDataList().isEmpty());
            assertEquals(View.GONE, error.getVisibility());
            // Two items is the stub server's first page for this tab.
            assertEquals(2, adapter.getInnerItemDataList().size());
        } finally {
            // Runs even when an assertion fails. The activity is torn down before the server
            // stops.
            controller.pause().stop().destroy();
            back.stop();
        }
    }

    /**
     * Returns null while the page_feed fragment is missing, or while none of its children is a hot
     * tab with a created view. The empty list lets the loop run without a separate null branch.
     */
    private static HotFeedFragment hotTab(HomeActivity home) {
        Fragment feed = home.getSupportFragmentManager().findFragmentByTag("page_feed");
        for (Fragment tab : feed == null ? java.util.Collections.<Fragment>emptyList()
                : feed.getChildFragmentManager().getFragments()) {
            if (tab instanceof HotFeedFragment && tab.getView() != null) {
                return (HotFeedFragment) tab;
            }
        }
        return null;
    }
}
