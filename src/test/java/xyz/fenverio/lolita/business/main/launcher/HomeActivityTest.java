/*
 * Exercises the home screen reached the way the app launches it: a splash activity is set up, the
 * home intent it starts is captured, and home is built from that intent. Before each test the stub
 * server's address is stored as the API host, two dialog preferences are set, and user 1002 is
 * saved as logged in; teardown only stops the server. Tests check the notice dot, tab switching,
 * upload toasts and a page switch requested while home is in the background.
 */
package xyz.fenverio.lolita.business.main.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.xuhao.android.lib.event.EventPublish;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.google.gson.Gson;

import java.io.File;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowToast;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.apis.bean.LoginBean;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.pick.PickActivity;
import xyz.fenverio.lolita.business.splash.SplashActivity;
import xyz.fenverio.lolita.framework.net.ApiFactory;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private MemesServer server;

    @Before
    public void setUp() throws Exception {
        server = new MemesServer(0, new File("stubs/server")).start();
        StorageManager.getDefault().putString(ApiFactory.KEY_HOST, server.baseUrl());
        StorageManager.getDefault().put("statement_alert_flag", true);
        // The rate dialog's endless star animation would keep Robolectric's looper busy.
        StorageManager.getDefault().put("score_dialog_displayed", false);
        // Saved in setUp, so every test runs with 1002 logged in and home loads that user's
        // notices.
        LoginHelper.Instance.get().saveLoginInfo(
                new Gson().fromJson("{\"user_id\":\"1002\",\"token\":\"t\"}", LoginBean.class));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Same 100 x 50 ms polling with looper idling, but it asserts the condition at the end, so a
     * timeout fails right here and not at a later, unrelated check.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The launcher's splash opens home, as its users would reach it. */
    private ActivityController<HomeActivity> launch() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] home = new Intent[1];
        // The one-element array lets the lambda keep the captured intent. getNextStartedActivity
        // consumes what it returns, so the short-circuit stops calling it once home[0] is set, and
        // waitFor's final re-check still sees true.
        waitFor(() -> home[0] != null || (home[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, home[0]).setup();
    }

    @Test
    public void homeShowsTheFeedTabsTheNoticeDotAndSwitchesPages() throws Exception {
        ActivityController<HomeActivity> controller = launch();
        HomeActivity home = controller.get();
        View dot = home.findViewById(R.id.home_activity_bottom_bar_notice_dot);
        // Bob's works have likes and comments from others and he has followers: a notice count.
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        // The count behind the dot is stored under notify_count.
        assertTrue(StorageManager.getDefault().get("notify_count", 0) > 0);

        ViewPager pager = home.findViewById(R.id.launcher_fragment_view_pager);
        // Two pages in the pager; firstText walks first children down to the first tab's label.
        assertEquals(2, pager.getAdapter().getCount());
        ViewGroup tabs = home.findViewById(R.id.tab_container_id);
        assertEquals("Hot", ((TextView) firstText(tabs.getChildAt(0))).getText().toString());
        assertTrue(home.findViewById(R.id.home_activity_switch_tab_main).isSelected());

        // On the profile tab the dot becomes INVISIBLE, not GONE, so the bottom bar keeps its
        // layout.
        home.findViewById(R.id.home_activity_switch_tab_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("page_profile").isVisible());
        assertFalse(home.getSupportFragmentManager().findFragmentByTag("page_feed").isVisible());
        assertEquals(View.INVISIBLE, dot.getVisibility());
        assertTrue(home.findViewById(R.id.home_activity_switch_tab_profile).isSelected());

        // Both storage permissions are granted first, so the create tab goes straight to the
        // picker instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.home_activity_switch_tab_create).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PickActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    private static View firstText(View view) {
        // Follows child 0 down to a TextView or a view that is not a group. For an empty
        // ViewGroup, getChildAt(0) gives null, and null is neither a TextView nor a ViewGroup, so
        // null is returned.
        if (view instanceof TextView || !(view instanceof ViewGroup)) {
            return view;
        }
        return firstText(((ViewGroup) view).getChildAt(0));
    }

    @Test
    public void uploadEventsToast() throws Exception {
        ActivityController<HomeActivity> controller = launch();
        HomeActivity home = controller.get();
        // Upload events on the event bus each raise a toast. The success event's path argument
        // names a real temp file, and the exists check shows home deletes it.
        EventPublish.publish("EVENT_UPLOAD_FILE_BEGIN");
        assertEquals(home.getString(R.string.toast_upload_posting), ShadowToast.getTextOfLatestToast());
        File uploaded = File.createTempFile("upload", ".jpg");
        EventPublish.publish("EVENT_UPLOAD_FILE_SUCCESS", uploaded.getPath());
        assertEquals(home.getString(R.string.toast_upload_success), ShadowToast.getTextOfLatestToast());
        assertFalse(uploaded.exists());
        EventPublish.publish("EVENT_UPLOAD_FILE_FAILURE");
        assertEquals(home.getString(R.string.toast_upload_failed), ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    @Test
    public void aPageSwitchAskedInTheBackgroundRunsOnReturn() throws Exception {
        ActivityController<HomeActivity> controller = launch();
        // Home is stopped before the switch request, so the request has to be held and applied
        // after restart and resume. Idling 100 ms of looper time lets delayed posts run before the
        // check.
        controller.pause().stop();
        EventPublish.publish("EVENT_REQUEST_PAGE_SWITCH", "page_profile");
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("page_profile").isVisible());
        controller.pause().stop().destroy();
    }
}
