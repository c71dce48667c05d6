/*
 * Covers the login screen's secondary paths against the rule's stub server: the clickable spans in
 * its privacy text, the feedback and close buttons, the region chosen from the locale, the state
 * the web router reads when login was opened from a page, and sign-ins that end in a cancel or a
 * failure. openedUrl consumes the next started intent and checks it targets the web view activity,
 * clickLink invokes one span of the privacy text, and phoneSignIn runs a phone round trip by hand.
 * SignIn.outcome is static, so each test sets it before the clicks it governs.
 */
package xyz.fenverio.lolita.business.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.fenverio.lolita.memes.ServerRule.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.kwai.event.KwaiEvent;
import com.kwai.android.widget.support.topbarview.TopBarView;
import com.kwai.android.widget.support.webview.router.KwaiWebRouter;
import com.kwai.middleware.login.SignIn;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;
import xyz.fenverio.lolita.memes.ServerRule;

/** The login screen's links, its answer to the web router, and sign-ins that do not end in a login. */
@RunWith(RobolectricTestRunner.class)
public class LoginLinksTest {
    @Rule public final ServerRule app = new ServerRule();
    private final LoginHelper helper = LoginHelper.LoginManager.getInstance();

    /**
     * Sleeps briefly and then runs queued main-looper work, for steps with no state change a wait
     * could watch, such as a cancel.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String openedUrl(LoginActivity login) {
        // Consumes the next started intent, so consecutive calls read consecutive pages.
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(KwaiWebViewActivity.class.getName(), page.getComponent().getClassName());
        return page.getStringExtra("url");
    }

    private static void clickLink(LoginActivity login, int index) {
        TextView text = login.findViewById(R.id.login_privacy_text);
        // Index 0 opens the privacy page and index 1 the agreement page, as the assertions below
        // show.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[index].onClick(text);
    }

    @Test
    public void privacyAgreementAndFeedbackOpenTheirPagesAndCloseFinishes() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        clickLink(login, 0);
        // With the default locale the region parameter is en.
        assertEquals("https://m.service.example/public/privacy?region=en", openedUrl(login));
        clickLink(login, 1);
        assertEquals("https://m.service.example/public/agreement?region=en", openedUrl(login));
        login.findViewById(R.id.login_send_feedback_btn).performClick();
        assertEquals("https://m.service.example/feedback", openedUrl(login));

        ((TopBarView) login.findViewById(R.id.login_top_bar_view)).getStartView().performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void aChineseLocaleAsksForTheChineseRegion() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_privacy_text).performClick();
        assertEquals("https://m.service.example/public/privacy?region=cn", openedUrl(login));
    }

    @Test
    public void aWebPageOpensLoginForAResultAndHearsTheStateOnPause() throws Exception {
        KwaiWebViewActivity web = Robolectric.buildActivity(KwaiWebViewActivity.class,
                new Intent().putExtra("url", "https://m.app.example/event")).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // True means the login link was handled by starting LoginActivity rather than loaded in
        // the page.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                "lol://login/toLoginPage?_START_PAGE_FOR_RESULT_TAG=1"));
        Intent started = shadowOf(web).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, started).setup();
        // Each pause sets the router's result for native code: 3 before any sign-in and 1 once
        // logged in.
        screen.pause();
        assertEquals(3, KwaiWebRouter.getResultForNative());
        screen.resume();
        screen.get().findViewById(R.id.login_google_btn).performClick();
        waitFor(helper::isLoggedIn);
        screen.pause();
        assertEquals(1, KwaiWebRouter.getResultForNative());
        screen.stop().destroy();
    }

    private static Map<String, Object> lastLoginEvent() {
        // The event log keeps every event in order, so the last entry is the one from the latest
        // sign-in.
        List<Map<String, Object>> logged = KwaiEvent.getIns().getLogged();
        return logged.get(logged.size() - 1);
    }

    @Test
    public void aCancelOnlyLogsAFailureToastsAndLoggedInJustFinishes() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A cancel logs login_cancel, shows no toast and leaves the screen open.
        SignIn.outcome = "cancel";
        login.findViewById(R.id.login_facebook_btn).performClick();
        idle();
        assertEquals("login_cancel", lastLoginEvent().get("name"));
        assertNull(ShadowToast.getLatestToast());
        assertFalse(login.isFinishing());

        // Any other outcome, here no network, logs login_fail and shows the failure toast.
        SignIn.outcome = "no network";
        login.findViewById(R.id.login_google_btn).performClick();
        idle();
        assertEquals("login_fail", lastLoginEvent().get("name"));
        assertEquals("Login failed, try again", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(helper.isLoggedIn());

        // After a sign-in that finishes the screen, a new login screen opened while signed in
        // finishes on its next click without adding a sign-in request.
        login.findViewById(R.id.login_google_btn).performClick();
        waitFor(login::isFinishing);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int requests = SignIn.requests.size();
        again.findViewById(R.id.login_facebook_btn).performClick();
        assertTrue(again.isFinishing());
        assertEquals(requests, SignIn.requests.size());
    }

    private static void phoneSignIn(LoginActivity login) {
        login.findViewById(R.id.login_mobile_phone_btn).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        // The phone screen is only set up, and its result code and intent are read as they stand
        // and passed back to the login screen.
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class, asked.intent).setup().get();
        shadowOf(login).receiveResult(asked.intent, shadowOf(phone).getResultCode(),
                shadowOf(phone).getResultIntent());
    }

    @Test
    public void aCancelledPhoneSignInKeepsTheScreenAFailedOneToasts() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Cancel and failure work the same on the phone path: a cancel leaves no toast, a failure
        // toasts, and the screen stays open either way.
        SignIn.outcome = "cancel";
        phoneSignIn(login);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(login.isFinishing());

        SignIn.outcome = "no network";
        phoneSignIn(login);
        assertEquals("Login failed, try again", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(helper.isLoggedIn());
    }
}
