/*
 * Robolectric tests for the settings rows, each pairing a row's view proxy with its presenter on a
 * bare BaseActivity that shows setting_activity_layout. A test builds the proxy over a row id,
 * constructs the presenter without keeping it, and idles the main looper so that any posted
 * binding runs. Results are read back from the row views, from StorageManager stores, from
 * CacheStorage, from toasts and from started intents. Login state lives in a shared helper
 * singleton, which setUp clears before each test.
 */
package xyz.fenverio.lolita.business.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.xuhao.android.lib.activity.BaseActivity;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import memes.server.MemesServer;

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
import xyz.fenverio.lolita.business.login.apis.bean.LoginBean;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.setting.presenter.AutoPlayPresenter;
import xyz.fenverio.lolita.business.setting.presenter.ClearCachePresenter;
import xyz.fenverio.lolita.business.setting.presenter.DeleteUserPresenter;
import xyz.fenverio.lolita.business.setting.presenter.FeedbackPresenter;
import xyz.fenverio.lolita.business.setting.presenter.LogoutPresenter;
import xyz.fenverio.lolita.business.setting.viewproxy.AutoPlayViewProxy;
import xyz.fenverio.lolita.business.setting.viewproxy.ClearCacheViewProxy;
import xyz.fenverio.lolita.business.setting.viewproxy.DeleteUserViewProxy;
import xyz.fenverio.lolita.business.setting.viewproxy.FeedbackViewProxy;
import xyz.fenverio.lolita.business.setting.viewproxy.LogoutViewProxy;
import xyz.fenverio.lolita.framework.data.config.AppConfig;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.framework.storage.file.AppStorageDirs;

/** The settings rows on the settings layout (SettingActivity itself waits for HomeActivity). */
@RunWith(RobolectricTestRunner.class)
public class SettingRowsTest {
    private final LoginHelper helper = LoginHelper.LoginManager.getInstance();

    @Before
    public void setUp() {
        helper.clearLoginInfo();
    }

    private static BaseActivity host() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // setContentView after setup swaps in the settings layout, so the rows exist without
        // starting SettingActivity.
        activity.setContentView(R.layout.setting_activity_layout);
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void logIn() {
        helper.saveLoginInfo(new Gson().fromJson("{\"user_id\":\"1001\",\"token\":\"t\"}", LoginBean.class));
    }

    @Test
    public void autoPlaySwitchIsSavedAndReadBack() {
        BaseActivity first = host();
        AutoPlayViewProxy row = new AutoPlayViewProxy(first, R.id.setting_auto_play_btn);
        // The presenter is not kept in a variable; constructing it is enough to wire the row.
        new AutoPlayPresenter(row);
        idle();
        // With no stored value, the switch starts off, matching the false default read below.
        assertFalse(row.mSwitchCompat.isChecked());
        // The click goes to the row itself, and the new value is expected to be stored at once.
        first.findViewById(R.id.setting_auto_play_btn).performClick();
        assertTrue(StorageManager.getDefault().getBoolean("auto_play_enable", false));

        // A second activity with a fresh proxy and presenter shows that the checked state is read
        // back from storage, not carried over in view state.
        AutoPlayViewProxy again = new AutoPlayViewProxy(host(), R.id.setting_auto_play_btn);
        new AutoPlayPresenter(again);
        idle();
        assertTrue(again.mSwitchCompat.isChecked());
    }

    @Test
    public void clearCacheEmptiesTheCacheDirsAndTheEditStore() throws Exception {
        ImagePipelineFactory.initialize(RuntimeEnvironment.getApplication());
        File cached = new File(AppStorageDirs.getCacheDir(), "cover");
        // createNewFile returns false if the file already exists, so the assertion also catches a
        // leftover from an earlier run.
        assertTrue(cached.createNewFile());
        StorageManager.of("edit_cache").putString("draft", "1");
        BaseActivity activity = host();
        new ClearCachePresenter(new ClearCacheViewProxy(activity, R.id.setting_clear_cache));
        idle();

        // The checks follow the click with no idle, so the clearing and the toast are expected to
        // finish within the click.
        activity.findViewById(R.id.setting_clear_cache).performClick();
        assertFalse(cached.exists());
        assertNull(StorageManager.of("edit_cache").getString("draft", null));
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteUserIsHiddenWhenLoggedOutShownOffGooglePlayAndFeedbackOpensItsPage() {
        // The controller is kept so that pause and resume can be run after logging in.
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity activity = screen.get();
        activity.setContentView(R.layout.setting_activity_layout);
        new DeleteUserPresenter(new DeleteUserViewProxy(activity, R.id.setting_delete_user_btn));
        new FeedbackPresenter(new FeedbackViewProxy(activity, R.id.setting_feedback_btn));
        idle();
        View deleteRow = activity.findViewById(R.id.setting_delete_user_btn);
        assertEquals(View.GONE, deleteRow.getVisibility());
        logIn();
        // The row's visibility is expected to be re-read on resume, which is how it picks up the
        // login.
        screen.pause().resume();
        assertEquals("official", AppConfig.getChannel());
        assertEquals(View.VISIBLE, deleteRow.getVisibility());

        deleteRow.performClick();
        // Both rows open a page through an intent whose "url" extra holds the target address.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://m.app.example/logoff", page.getStringExtra("url"));
        activity.findViewById(R.id.setting_feedback_btn).performClick();
        page = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://m.app.example/feedback", page.getStringExtra("url"));
    }

    @Test
    public void logoutAsksThenLogsOutAndRemovesTheProfileCache() throws Exception {
        // This test alone needs the stub server; the finally block stops it even when an assertion
        // fails.
        MemesServer server = new MemesServer(0, new File("stubs/server")).start();
        try {
            StorageManager.getDefault().putString(ApiFactory.KEY_HOST, server.baseUrl());
            BaseActivity activity = host();
            LogoutViewProxy row = new LogoutViewProxy(activity, R.id.setting_logout_btn);
            new LogoutPresenter(row);
            idle();
            assertEquals(View.GONE, row.mView.getVisibility());

            logIn();
            // Seeds a per-user feed entry for 1001 and a CacheStorage entry, so the cleanup on
            // logout can be observed.
            StorageManager.get("feed").putString("feed_cache_key_1001", "{}");
            CacheStorage.put("CACHE_REFRESH_FEED_DATA_LIST-2", new ArrayList<>());
            // A new host and presenter are built after logging in, so the row binds with the user
            // already logged in.
            BaseActivity screen = host();
            row = new LogoutViewProxy(screen, R.id.setting_logout_btn);
            new LogoutPresenter(row);
            idle();
            assertEquals(View.VISIBLE, row.mView.getVisibility());
            row.mView.performClick();
            // The confirm dialog's button is found by its text in the dialog's view tree.
            button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Log out").performClick();
            // Polls for up to about 5 seconds, because logout goes through the stub server before
            // the screen finishes.
            for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
                Thread.sleep(50);
                idle();
            }

            assertTrue(screen.isFinishing());
            assertFalse(helper.isLoggedIn());
            assertEquals(View.GONE, row.mView.getVisibility());
            assertFalse(StorageManager.get("feed").contains("feed_cache_key_1001"));
            assertNull(CacheStorage.get("CACHE_REFRESH_FEED_DATA_LIST-2"));
        } finally {
            server.stop();
        }
    }

    private static Button button(View view, String text) {
        // contentEquals compares against any CharSequence, so styled button text still matches.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        // Searches depth-first in child order and returns the first match, or null when none is
        // found.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
