/*
 * Checks where DispatcherActivity sends an intent, depending on whether HomeActivity exists.
 * Without it, the dispatcher goes on to SplashActivity. With it, a link's host and scheme choose a
 * route extra on the started screen, a web view activity, or no screen at all. A user is saved as
 * logged in before each test and cleared afterwards, and any HomeActivity a test created is torn
 * down.
 */
package xyz.fenverio.lolita.business.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.android.kwai.foundation.push.statistic.PushStatisticManager;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import xyz.fenverio.lolita.business.login.apis.bean.LoginBean;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.business.splash.SplashActivity;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;


@RunWith(RobolectricTestRunner.class)
public class DispatcherActivityTest {
    /**
     * Stays null unless a test creates HomeActivity.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void logIn() {
        // Saves user 1001 with a token, so dispatching runs as a logged-in user.
        LoginHelper.Instance.get().saveLoginInfo(
                new Gson().fromJson("{\"user_id\":\"1001\",\"token\":\"t\"}", LoginBean.class));
    }

    @After
    public void closeHome() {
        if (home != null) {
            home.pause().stop().destroy();
        }
        LoginHelper.Instance.get().clearLoginInfo();
    }

    /** Runs the dispatcher on the intent; it must finish. Returns the screen it started. */
    private static Intent dispatch(Intent intent) {
        // setup runs the dispatcher's create, start and resume. The looper idle then lets any
        // posted routing work finish before the checks.
        ActivityController<DispatcherActivity> screen =
                Robolectric.buildActivity(DispatcherActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Every dispatch must finish the dispatcher, including dispatches that start nothing.
        assertTrue(screen.get().isFinishing());
        // Null when no screen was started.
        Intent started = shadowOf(screen.get()).getNextStartedActivity();
        screen.pause().stop().destroy();
        return started;
    }

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void lolLinkWithoutHomeStartsTheAppThroughSplashFirst() throws Exception {
        ActivityController<DispatcherActivity> screen = Robolectric.buildActivity(DispatcherActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("lol://work/5003"))).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent is read before the screen is destroyed.
        Intent splash = shadowOf(screen.get()).getNextStartedActivity();
        // Its end-of-chain listener goes with it.
        screen.pause().stop().destroy();
        assertNotNull(splash);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
    }

    @Test
    public void anIntentWithoutLinkGoesOnToSplash() {
        // An intent with no link data but with the push flag. The flag is expected to be carried
        // over to the splash intent.
        Intent push = new Intent().putExtra("is_from_push", true);
        Intent splash = dispatch(push);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("is_from_push", false));
    }

    @Test
    public void withHomeOpenEachHostOpensItsPage() {
        // HomeActivity is only created, not set up. Once it exists, links open their own pages
        // instead of going through Splash.
        home = Robolectric.buildActivity(HomeActivity.class).create();
        assertEquals("notify", dispatch(view("lol://notifications")).getStringExtra("route"));
        // A "catus" home link and an unknown "lol" host both start nothing, though dispatch still
        // asserts that the dispatcher finished.
        assertNull(dispatch(view("catus://home")));
        assertNull(dispatch(view("lol://elsewhere/1")));
        // An https link opens the web view activity with the full link in its "url" extra.
        Intent web = dispatch(view("https://m.app.example/help"));
        assertEquals(KwaiWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.app.example/help", web.getStringExtra("url"));
    }

    @Test
    public void pushAndFacebookAppLinkGoTheSameWay() {
        home = Robolectric.buildActivity(HomeActivity.class).create();
        Intent push = new Intent();
        push.putExtra("is_from_push", true);
        // The push carries its link in a "uri" extra, with the chat user's JSON URI-encoded as the
        // last path segment.
        push.putExtra("uri", "catus://singlechat/1001/"
                + Uri.encode("{\"user_id\":\"1002\",\"name\":\"Bob\",\"headurls\":[]}"));
        push.putExtra("message_id", "prm1002_1001_1700000000000");
        int clicks = PushStatisticManager.Holder.getInstance().clickCount;
        assertTrue(dispatch(push).getStringExtra("route").startsWith("chat_single?"));
        // Dispatching a push raises the push click counter by exactly one.
        assertEquals(clicks + 1, PushStatisticManager.Holder.getInstance().clickCount);

        Intent link = view("https://fb.example/applink");
        Bundle applink = new Bundle();
        applink.putString("target_url", "lol://notifications");
        // The app link bundle's target_url is routed like a direct link. It is also saved under
        // "app_link_data" in the "app_link_info" storage.
        link.putExtra("al_applink_data", applink);
        assertEquals("notify", dispatch(link).getStringExtra("route"));
        assertEquals("lol://notifications",
                StorageManager.getStorage("app_link_info").getString("app_link_data", null));
    }
}
