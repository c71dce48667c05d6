/*
 * Checks the application class that Robolectric creates for each test. A normal start must set
 * AppConfig.application, the cold-start flag and the web routes. In a process with the :messagesdk
 * suffix, onCreate sets up Azeroth and the IM SDK but leaves the cold-start flag unset. A locale
 * change deletes the cold data file and the sliding tab cache, then ends the process with status
 * 0, which a security manager turns into a catchable exception.
 */
package xyz.fenverio.lolita.memes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Process;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.kwai.android.widget.support.webview.router.KwaiWebRouter;
import com.kwai.imsdk.ImSdkManager;
import com.kwai.middleware.azeroth.AzerothManager;

import java.io.File;
import java.security.Permission;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xyz.fenverio.lolita.business.crop.CropActivity;
import xyz.fenverio.lolita.business.guest.GuestProfileActivity;
import xyz.fenverio.lolita.framework.data.config.AppConfig;
import xyz.fenverio.lolita.framework.storage.file.AppStorageDirs;

@RunWith(RobolectricTestRunner.class)
public class BizApplicationTest {
    @Test
    public void startRunsTheHooksAndRegistersTheWebRoutes() {
        BizApplication app = (BizApplication) RuntimeEnvironment.getApplication();
        assertSame(app, AppConfig.application);
        // Robolectric has already run onCreate before the test body, so these values reflect an
        // ordinary start.
        assertTrue(StorageManager.getInstance().getBoolean("cold_start_flag", false));
        assertEquals(CropActivity.class, KwaiWebRouter.find("lol://image/select.crop"));
        assertEquals(GuestProfileActivity.class, KwaiWebRouter.find("lol://profile/guest"));
    }

    @Test
    public void messageSdkProcessRunsOnlyAzerothAndIm() {
        BizApplication app = (BizApplication) RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Reports the current pid as the :messagesdk process, which is how the second onCreate is
        // made to take that branch.
        shadowOf(am).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":messagesdk", Process.myPid(), null)));
        // Both SDKs are given null first, so the non-null checks below point to this onCreate
        // call.
        AzerothManager.Holder.getInstance().init(null);
        ImSdkManager.getInstance().init(app, null);
        // The flag is reset because the first start already set it. If it is still false
        // afterwards, the cold-start path did not run in this process.
        StorageManager.getInstance().putBoolean("cold_start_flag", false);
        app.onCreate();
        assertNotNull(AzerothManager.Holder.getInstance().getConfigProvider());
        assertNotNull(ImSdkManager.getInstance().getConfig());
        assertFalse(StorageManager.getInstance().getBoolean("cold_start_flag", false));
    }

    @Test
    @SuppressWarnings("removal")
    public void languageChangeClearsTheColdDataAndTabCachesThenExits() throws Exception {
        BizApplication app = (BizApplication) RuntimeEnvironment.getApplication();
        // createNewFile returning true shows the file did not exist before, so its removal later
        // is observable.
        File cold = new File(AppStorageDirs.getColdDataDir(), "cold_data.data");
        assertTrue(cold.createNewFile());
        StorageManager.getStore("sliding_tab", true).putString("sliding_tab_cache", "[]");
        Configuration french = new Configuration(app.getResources().getConfiguration());
        french.setLocale(Locale.FRENCH);
        SecurityManager before = System.getSecurityManager();
        // checkPermission is left empty so everything else keeps working. Only checkExit throws,
        // turning System.exit(status) into a SecurityException whose message carries the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            app.onConfigurationChanged(french);
            // Reached only if onConfigurationChanged returned without calling exit.
            fail("the process should end");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // The previous manager is restored in finally, whether or not the exit was caught.
            System.setSecurityManager(before);
        }
        // These checks come after the exit was caught, which shows the clean-up ran before
        // System.exit.
        assertFalse(cold.exists());
        assertNull(StorageManager.getStore("sliding_tab", true).getString("sliding_tab_cache", null));
    }
}
