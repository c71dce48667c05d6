/*
 * Drives the splash screen under Robolectric through three launch paths: a first launch that
 * fetches cold-start data from a local stub server, stored cold-start data with the statement
 * already acknowledged, and a host where nothing listens. Each test sets the host in the default
 * StorageManager before building the activity, so the splash's request goes where the test wants
 * it. Network answers come back off the main thread, so the tests sleep and idle the main looper
 * in bounded loops. The assertions then read what the splash left behind: the tab, sticker and
 * config stores, the flags, the current tab id in CacheStorage, and the HomeActivity intent it
 * started.
 */
package xyz.fenverio.lolita.business.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.google.gson.Gson;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import memes.server.MemesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.launcher.apis.bean.ColdStartBean;
import xyz.fenverio.lolita.business.main.home.launcher.store.ColdStartStore;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.framework.net.ApiFactory;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void firstLaunchFetchesColdStartShowsTheStatementOnceThenOpensHome() throws Exception {
        // The server is given port 0, so its address is read back through baseUrl() rather than
        // built from a fixed number.
        MemesServer server = new MemesServer(0, new File("stubs/server")).start();
        // This must come before buildActivity, because setup() runs the splash's start-up and its
        // cold-start fetch.
        StorageManager.getDefault().putString(ApiFactory.KEY_HOST, server.baseUrl());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DialogFragment statement = null;
        try {
            // At most 100 rounds of 50 ms, about 5 seconds; each round idles the main looper so
            // that callbacks posted by the network thread run, and the loop ends as soon as the
            // tagged dialog fragment exists.
            for (int i = 0; i < 100 && statement == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                statement = (DialogFragment) splash.getSupportFragmentManager()
                        .findFragmentByTag("StatementDialogFragment");
            }
        } finally {
            // Stopping in finally frees the port even when the polling throws; every assertion
            // below works only on stored data.
            server.stop();
        }
        // A null fragment here means the 5-second wait ran out before the statement appeared.
        assertNotNull(statement);
        // These stores are filled from the cold-start answer before the statement is shown, so
        // they can be checked after the server has stopped.
        assertNotNull(StorageManager.of("sliding_tab").get("sliding_tab_cache", null));
        assertNotNull(StorageManager.of("sticker").get("sticker_sliding_tab_cache", null));
        assertNotNull(StorageManager.of("encode_config").get("decode_config", null));
        assertNotNull(ColdStartStore.load());
        assertEquals(1, StorageManager.of("sliding_tab").get("tab_default_tab_id", 0));
        assertTrue(StorageManager.getDefault().get("push_is_message_enable", false));
        // The statement is acknowledged only through its know button; the click stores the flag
        // and lets the splash go on to home.
        statement.getDialog().findViewById(R.id.statement_know_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StorageManager.getDefault().get("statement_alert_flag", false));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The current tab id equals the default tab id of 1 checked above.
        assertEquals(1, (int) CacheStorage.get("CACHE_CURRENT_TAB_ID"));
    }

    @Test
    public void storedColdStartGoesHomeWithoutTheServerAndABroughtForwardSplashJustFinishes() {
        // One stored tab with id 2 and defaultTabId 2, plus the acknowledged statement, is enough
        // for the splash to go home without any host being set.
        ColdStartStore.save(new Gson().fromJson(
                "{\"feedTabs\":[{\"id\":2,\"name\":\"Follow\"}],\"defaultTabId\":2}", ColdStartBean.class));
        StorageManager.getDefault().put("statement_alert_flag", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No polling is needed: on this path the home intent is already recorded when setup()
        // returns.
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(StorageManager.of("sliding_tab").get("sliding_tab_cache", null).contains("Follow"));
        // The current tab comes from the stored defaultTabId, so it is 2 here and not the 1 of the
        // first test.
        assertEquals(2, (int) CacheStorage.get("CACHE_CURRENT_TAB_ID"));

        // A launch carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT must only finish, starting nothing.
        Intent front = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class, front).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }

    @Test
    public void serverDownShowsRetryThenGoesHomeAndASecondLaunchReadsTheCachedTabs() throws Exception {
        int port;
        // Binding port 0 on loopback and closing the socket at once yields a port that was just
        // free, so the splash's first request fails to connect.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        StorageManager.getDefault().putString(ApiFactory.KEY_HOST, "http://127.0.0.1:" + port + "/");
        // With the statement already acknowledged, the only dialog expected is the one shown for
        // the failed fetch.
        StorageManager.getDefault().put("statement_alert_flag", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        android.app.Dialog retry = ShadowDialog.getLatestDialog();
        assertNotNull(retry);
        // While the fetch has failed, the splash stays put and starts nothing.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The server starts on the same port before the retry, so the second request reaches it.
        MemesServer server = new MemesServer(port, new File("stubs/server")).start();
        Intent home = null;
        try {
            // The button is found by position in the dialog's view tree: the first child of the
            // content view, then the first child of that view's second child.
            ViewGroup buttons = (ViewGroup) ((ViewGroup) retry.findViewById(android.R.id.content)
                    .getRootView().findViewById(android.R.id.content)).getChildAt(0);
            ((ViewGroup) buttons.getChildAt(1)).getChildAt(0).performClick();
            // Same bounded 5-second wait, this time for the intent that opens home after the
            // retried fetch.
            for (int i = 0; i < 100 && home == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                home = shadowOf(splash).getNextStartedActivity();
            }
        } finally {
            server.stop();
        }
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        // The server is stopped now, so this second splash can reach home only from what the
        // retried fetch stored.
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        home = shadowOf(second).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(second.isFinishing());
    }
}
