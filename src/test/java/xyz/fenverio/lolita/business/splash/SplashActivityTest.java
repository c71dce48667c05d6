package xyz.fenverio.lolita.business.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;

import java.io.File;

import memes.server.MemesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.framework.net.ApiFactory;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void firstLaunchFetchesColdStartShowsTheStatementOnceThenOpensHome() throws Exception {
        MemesServer server = new MemesServer(0, new File("stubs/server")).start();
        StorageManager.getDefault().putString(ApiFactory.KEY_HOST, server.baseUrl());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DialogFragment statement = null;
        try {
            for (int i = 0; i < 100 && statement == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                statement = (DialogFragment) splash.getSupportFragmentManager()
                        .findFragmentByTag("StatementDialogFragment");
            }
        } finally {
            server.stop();
        }
        assertNotNull(statement);
        assertNotNull(StorageManager.of("sliding_tab").get("sliding_tab_cache", null));
        statement.getDialog().findViewById(R.id.statement_know_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StorageManager.getDefault().get("statement_alert_flag", false));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
