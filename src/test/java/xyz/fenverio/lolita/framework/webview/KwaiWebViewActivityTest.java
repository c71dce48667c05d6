package xyz.fenverio.lolita.framework.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import xyz.fenverio.lolita.business.crop.CropActivity;
import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.guest.GuestProfileActivity;
import xyz.fenverio.lolita.business.login.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class KwaiWebViewActivityTest {

    /**
     * Every screen receives the same single parameter, which the loaded page url carries as a
     * query string.
     */
    private static ActivityController<KwaiWebViewActivity> open(String url, String title) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        KwaiWebViewActivity.start(caller, url, title, Collections.singletonMap("region", "en"));
        return Robolectric.buildActivity(KwaiWebViewActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup();
    }

    @Test
    public void showsTheGivenPageWithItsTitle() {
        ActivityController<KwaiWebViewActivity> screen = open("http://127.0.0.1/public/privacy", "Privacy");
        WebView web = (WebView) shadowOf(screen.get()).getContentView();
        // The parameter map is appended to the given url as ?region=en.
        assertEquals("http://127.0.0.1/public/privacy?region=en", shadowOf(web).getLastLoadedUrl());
        assertEquals("Privacy", screen.get().getTitle());
        screen.destroy();
    }

    @Test
    public void theRoutesBizApplicationRegistersOpenTheirPages() {
        // A null title is passed here because this case only looks at link handling.
        ActivityController<KwaiWebViewActivity> screen = open("http://127.0.0.1/h5", null);
        WebView web = (WebView) shadowOf(screen.get()).getContentView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // pages[i] is the activity that links[i] must start; the two arrays are paired by index.
        Class<?>[] pages = {DetailActivity.class, LoginActivity.class, CropActivity.class,
                GuestProfileActivity.class};
        String[] links = {"lol://feed/detail?tab_id=1", "lol://login/toLoginPage",
                "lol://image/select.crop", "lol://profile/guest?EXTRA_KEY_USERID=1002"};
        Intent started = null;
        for (int i = 0; i < links.length; i++) {
            // true means the client took the link itself. The intent it started from the screen is
            // then taken and matched by class name.
            assertTrue(client.shouldOverrideUrlLoading(web, links[i]));
            started = shadowOf(screen.get()).getNextStartedActivity();
            assertEquals(pages[i].getName(), started.getComponent().getClassName());
        }
        // After the loop, started holds the last link's intent, and that link's query parameter
        // arrives as a string extra.
        assertEquals("1002", started.getStringExtra("EXTRA_KEY_USERID"));
        // A link outside the lol scheme returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://127.0.0.1/other"));
        screen.destroy();
    }
}
