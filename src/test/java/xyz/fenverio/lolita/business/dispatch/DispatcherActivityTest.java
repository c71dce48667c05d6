package xyz.fenverio.lolita.business.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import xyz.fenverio.lolita.business.splash.SplashActivity;


@RunWith(RobolectricTestRunner.class)
public class DispatcherActivityTest {
    @Test
    public void lolLinkWithoutHomeStartsTheAppThroughSplashFirst() throws Exception {
        ActivityController<DispatcherActivity> screen = Robolectric.buildActivity(DispatcherActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("lol://work/5003"))).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent splash = shadowOf(screen.get()).getNextStartedActivity();
        // Its end-of-chain listener goes with it.
        screen.pause().stop().destroy();
        assertNotNull(splash);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
    }
}
