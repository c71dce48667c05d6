/*
 * Checks the login screen's main flows against the rule's stub server: an action gated on login
 * that runs once sign-in ends, a phone sign-in whose saved account survives a reload, and logout
 * with its events. LoginHelper is a singleton, read through the helper field for user id, login
 * state and the account. One test also reads SignIn's recorded requests to see which sign-in path
 * ran.
 */
package xyz.fenverio.lolita.business.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.fenverio.lolita.memes.ServerRule.waitFor;

import android.app.Activity;
import android.content.Intent;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.event.EventPublish;

import com.kwai.middleware.login.SignIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.memes.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule public final ServerRule app = new ServerRule();
    private final LoginHelper helper = LoginHelper.LoginManager.getInstance();

    @Test
    public void aGatedLikeOpensTheLoginScreenAndGoesOnAfterFacebookLogin() throws Exception {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        boolean[] liked = {false};
        // While signed out, checkLogin returns false and starts the login screen with page id 18
        // instead of running the action; the action runs only after login finishes.
        assertFalse(LoginHelper.checkLogin(18, () -> liked[0] = true));

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(18, started.getIntExtra("EXTRA_PAGE_ID", 0));
        // The login screen is built from that intent; its sign-in button finishes the screen once
        // login succeeds.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        login.findViewById(R.id.login_facebook_btn).performClick();
        waitFor(login::isFinishing);

        assertTrue(login.isFinishing());
        assertTrue(liked[0]);
        assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
        // The new user is stored on the server under the helper's user id.
        assertEquals("memes.user", app.server.find("users", helper.getUserId()).get("name").getAsString());
    }

    @Test
    public void phoneLoginKeepsTheUserAcrossARestart() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_mobile_phone_btn).performClick();
        // The phone button starts PhoneLoginActivity for a result with request code 1000.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(1000, asked.requestCode);

        Activity phone = Robolectric.buildActivity(PhoneLoginActivity.class, asked.intent).setup().get();
        waitFor(phone::isFinishing);
        // The phone screen's result code and intent are handed back by hand, which completes the
        // sign-in and finishes the login screen.
        shadowOf(login).receiveResult(asked.intent, shadowOf(phone).getResultCode(),
                shadowOf(phone).getResultIntent());
        assertTrue(login.isFinishing());
        String userId = helper.getUserId();
        assertTrue(SignIn.requests.contains("phone from PhoneLoginActivity"));

        // Dropping the in-memory account and re-running init through Holder makes the helper
        // reload the saved login, so the same user id and name must come back.
        helper.account = null;
        LoginHelper.Holder.getInstance().init();
        assertTrue(helper.isLoggedIn());
        assertEquals(userId, helper.getUserId());
        assertEquals("memes.user", helper.account.getUserInfo().getName());
    }

    @Test
    public void logoutForgetsTheUserAndTellsTheListeners() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_google_btn).performClick();
        waitFor(helper::isLoggedIn);
        List<String> heard = new ArrayList<>();
        // Records each event key and returns false, since add returns true.
        cn.xuhao.android.lib.event.IEventListener<Object> listener = (key, data) -> !heard.add(key);
        EventPublish.register("EVENT_ON_LOGOUT_SUCCESS", listener);
        EventPublish.register("EVENT_IM_LOGOUT", listener);

        boolean[] done = {false};
        // Logout reports completion through a callback, awaited through the flag.
        helper.logout(() -> done[0] = true);
        waitFor(() -> done[0]);

        assertFalse(helper.isLoggedIn());
        // LoginHelper publishes both events; the IM helper BizApplication started ends its session and publishes EVENT_IM_LOGOUT too.
        assertEquals(3, heard.size());
        // The registrations are static, so they are removed before the test ends.
        EventPublish.unRegister("EVENT_ON_LOGOUT_SUCCESS", listener);
        EventPublish.unRegister("EVENT_IM_LOGOUT", listener);
        // A fresh init must still find no saved login.
        helper.init();
        assertFalse(helper.isLoggedIn());
    }
}
