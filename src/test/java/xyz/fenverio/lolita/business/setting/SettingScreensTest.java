/*
 * Robolectric tests for the settings screen opened from the profile tab, the about page, the super
 * page behind it, and the hi actions that the developer switch enables. setUp starts a MemesServer
 * stub as the API host and removes the stored flags that outlive a test, so each test starts as on
 * a first launch. screen() builds and records each activity, and tearDown ends them in reverse
 * order before stopping the server. Several checks poll the main looper in a loop, up to about 5
 * seconds, because server calls finish off the main thread. QaService stands in for the remote QA
 * helper service and records the calls made on it.
 */
package xyz.fenverio.lolita.business.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.xuhao.android.lib.utils.L;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.android.kwai.qahelper.IQAHelperService;
import com.android.kwai.qahelper.QAHelper;
import com.kwai.android.widget.support.topbarview.TopBarView;
import com.kwai.android.widget.support.webview.router.KwaiWebRouter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import memes.server.MemesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.about.AboutActivity;
import xyz.fenverio.lolita.business.about.RatingDialog;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.business.superpage.SuperPageActivity;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.framework.qahelper.HiActionHandler;

/** Settings opened from the profile page, the about page and the developer page it leads to. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    private MemesServer server;
    /**
     * An instance field filled by screen(); tearDown ends the screens newest first.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clears the login so that every test starts logged out.
        LoginHelper.Holder.getInstance().clearLoginInfo();
        server = new MemesServer(0, new File("stubs/server")).start();
        StorageManager.getDefault().putString(ApiFactory.KEY_HOST, server.baseUrl());
        // The stores outlive a test: start each one as on a first launch.
        for (String key : new String[] {"super_mode", "developer_mode", "hi_type"}) {
            StorageManager.getDefault().remove(key);
        }
        StorageManager.of("sliding_tab").remove("sliding_tab_cache");
        // the home rate dialog was shown before (its stars animate without end)
        StorageManager.getDefault().putBoolean("score_dialog_displayed", false);
    }

    @After
    public void tearDown() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        server.stop();
    }

    private <T extends android.app.Activity> ActivityController<T> screen(Class<T> page, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(page, intent).setup();
        screens.add(screen);
        return screen;
    }

    private <T extends android.app.Activity> T open(Class<T> page, Intent intent) {
        return screen(page, intent).get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(android.app.Activity activity, int topBar) {
        // Assumes the top bar's centre view is a ViewGroup whose first child is the title
        // TextView.
        View center = ((TopBarView) activity.findViewById(topBar)).getCenterView();
        return ((TextView) ((ViewGroup) center).getChildAt(0)).getText().toString();
    }

    private HomeActivity home() {
        return open(HomeActivity.class, null);
    }

    @Test
    public void theProfileTopBarOpensSettingsWithItsTitle() {
        HomeActivity home = home();
        // Switches to the profile tab so its top bar exists before it is clicked.
        home.findViewById(R.id.home_activity_switch_tab_profile).performClick();
        idle();
        ((TopBarView) home.findViewById(R.id.profile_topbar_view)).getStartView().performClick();

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        SettingActivity settings = open(SettingActivity.class, started);
        assertEquals("Settings", title(settings, R.id.setting_topbar));
        // Logged out and with super mode off, both the logout row and the super row are hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.setting_logout_btn).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.setting_super_btn).getVisibility());
    }

    @Test
    public void aboutTurnsSuperModeOnAndTheSuperRowOpensTheDeveloperPage() {
        // The controller is kept so that settings can be resumed after super mode is turned on.
        ActivityController<SettingActivity> screen = screen(SettingActivity.class, null);
        SettingActivity settings = screen.get();
        settings.findViewById(R.id.setting_about_btn).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());

        AboutActivity about = open(AboutActivity.class, started);
        assertEquals("About", title(about, R.id.about_topbar));
        // Five taps on the version text are expected to turn super mode on, as the toast below
        // confirms.
        for (int i = 0; i < 5; i++) {
            about.findViewById(R.id.about_version_text).performClick();
        }
        assertEquals("Super mode is on", ShadowToast.getTextOfLatestToast());
        // On resume, settings re-reads super mode and shows the super row.
        screen.pause().resume();
        View superRow = settings.findViewById(R.id.setting_super_btn);
        assertEquals(View.VISIBLE, superRow.getVisibility());
        superRow.performClick();
        assertEquals(SuperPageActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /** The QA helper app's service: it records what the app asks of it. */
    static final class QaService extends IQAHelperService.Stub {
        /**
         * Holds the calls in the order they arrive, so the test can check both the order and the
         * last call.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void setPackageName(String packageName) {
            calls.add(packageName);
        }

        @Override
        public void showFloatingBtn() {
            calls.add("show");
        }

        @Override
        public void hideFloatingBtn() {
            calls.add("hide");
        }
    }

    /**
     * Clicks item `which` in the latest AlertDialog's list, passing it as both position and id.
     */
    private static void pick(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    @Test
    public void theDeveloperSwitchBindsTheQaHelperWhoseHiRunsThePickedAction() throws Exception {
        QaService qa = new QaService();
        // The shadow application maps this bind intent to the in-process QaService, so binding
        // reaches it without a second app.
        Intent bind = new Intent("android.kwai.qahelper.remoteService").setPackage("android.kwai.qahelper");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("android.kwai.qahelper", "QAService"), qa);
        home();
        SuperPageActivity page = open(SuperPageActivity.class, null);
        SwitchCompat developer = page.findViewById(R.id.super_change_developer_switch);
        // A build that is not debuggable leaves the switch enabled and off.
        assertTrue(developer.isEnabled());
        assertFalse(developer.isChecked());
        developer.performClick();
        idle();
        assertTrue(StorageManager.getDefault().getBoolean("developer_mode", false));
        assertTrue(L.isDebug);
        // Turning developer mode on sends the package name first, then "show".
        assertEquals(Arrays.asList(page.getPackageName(), "show"), qa.calls);

        // Each round picks a hi type from the list dialog, then runs hi with that type.
        QAHelper.pickHiType();
        pick(0);
        QAHelper.hi();
        assertEquals("lol://home/hot?adPhotoId=1234567890123",
                StorageManager.get("app_link_info").getString("app_link_data", null));
        assertEquals("执行Hi:Fake app link", ShadowToast.getTextOfLatestToast());

        // The count is seeded with 4 so that the reset to 0 can be observed.
        StorageManager.get("kwai_push_data").putInt("NOTIFY_TODAY_SHOWN_TIMES", 4);
        QAHelper.pickHiType();
        pick(1);
        QAHelper.hi();
        assertEquals(0, StorageManager.get("kwai_push_data").getInt("NOTIFY_TODAY_SHOWN_TIMES", -1));

        QAHelper.pickHiType();
        pick(2);
        QAHelper.hi();
        // Remembers the current dialog, then waits up to about 5 seconds for a different
        // AlertDialog, the host list fetched from the server.
        Dialog list = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 100 && (list == ShadowDialog.getLatestDialog()
                || !(ShadowDialog.getLatestDialog() instanceof AlertDialog)); i++) {
            Thread.sleep(50);
            idle();
        }
        ListView hosts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The first host offered is the stub server's own base URL.
        assertEquals(server.baseUrl(), hosts.getAdapter().getItem(0));
        assertNull(page.getSupportFragmentManager().findFragmentByTag("test"));

        developer.performClick();
        assertFalse(StorageManager.getDefault().getBoolean("developer_mode", true));
        assertFalse(L.isDebug);
        // Turning the switch off sends "hide" last.
        assertEquals("hide", qa.calls.get(qa.calls.size() - 1));
        StorageManager.get("app_link_info").remove("app_link_data");
        QAHelper.pickHiType();
        // Even with hi type 0 stored again, hi does nothing while developer mode is off, so no app
        // link data is written.
        StorageManager.getDefault().putInt("hi_type", 0);
        QAHelper.hi();
        assertNull(StorageManager.get("app_link_info").getString("app_link_data", null));
    }

    @Test
    public void debugBuildsLockTheSwitchOnAndAMessageFromTheWebIsToasted() {
        // Marks the app as debuggable before the super page is built, so the page reads the flag
        // on creation.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        SuperPageActivity page = open(SuperPageActivity.class,
                new Intent().putExtra("msg", "opened from the web"));
        assertEquals("opened from the web", ShadowToast.getTextOfLatestToast());
        assertEquals(2, KwaiWebRouter.getResultForNative());
        SwitchCompat developer = page.findViewById(R.id.super_change_developer_switch);
        // In a debuggable build the switch is on and locked.
        assertTrue(developer.isChecked());
        assertFalse(developer.isEnabled());
    }

    @Test
    public void hiWithNoPickedTypeAsksForOne() {
        SettingActivity settings = open(SettingActivity.class, null);
        // The hi type was removed in setUp, so hi finds none picked and is expected to toast a
        // prompt instead.
        new HiActionHandler().handleHiAction();
        assertEquals("未设置Hi,请长按设置!!", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void aServerListThatCannotBeFetchedDropsTheChosenHost() throws Exception {
        SettingActivity settings = open(SettingActivity.class, null);
        // Starting and then stopping a server yields a base URL that nothing answers, so the
        // server list fetch fails.
        MemesServer gone = new MemesServer(0, new File("stubs/server")).start();
        gone.stop();
        StorageManager.getDefault().putString(ApiFactory.KEY_HOST, gone.baseUrl());
        // Type 2 is the server list action, the same one picked with pick(2) in the developer
        // test.
        StorageManager.getDefault().putInt("hi_type", 2);
        new HiActionHandler().handleHiAction();
        // Polls until the failed fetch has removed the stored host, for up to about 5 seconds.
        for (int i = 0; i < 100 && StorageManager.getDefault().contains(ApiFactory.KEY_HOST); i++) {
            Thread.sleep(50);
            idle();
        }
        assertFalse(StorageManager.getDefault().contains(ApiFactory.KEY_HOST));
        assertEquals("列表请求错误", ShadowToast.getTextOfLatestToast());
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("test"));
    }

    @Test
    public void homeAsksForARatingOnceWhenTheColdStartWantedIt() {
        // true marks the cold start as wanting a rating, overriding setUp's false.
        StorageManager.getDefault().putBoolean("score_dialog_displayed", true);
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).create();
        first.get().getSupportFragmentManager().executePendingTransactions();
        // created only: shown, the stars' endless loop would keep the looper busy
        assertTrue(first.get().getSupportFragmentManager().findFragmentByTag("rate_dialog") instanceof RatingDialog);
        // Home consumes the flag, so a second launch asks for no rating.
        assertFalse(StorageManager.getDefault().getBoolean("score_dialog_displayed", true));
        first.destroy();

        ActivityController<HomeActivity> second = Robolectric.buildActivity(HomeActivity.class).create();
        second.get().getSupportFragmentManager().executePendingTransactions();
        assertNull(second.get().getSupportFragmentManager().findFragmentByTag("rate_dialog"));
        second.destroy();
    }
}
