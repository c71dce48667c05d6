/*
 * Drives the full-screen video screen under Robolectric. A wide feed item is built from JSON with
 * its url pointing at a local clip and handed to VideoPlayerActivity.start. The recorded
 * for-result intent then opens the activity, and clicks on the player view step through play,
 * pause and replay while the shared FeedPlayerManager is checked. Leaving the screen must hand
 * back the same feed, its index and a tab id as the result.
 */
package xyz.fenverio.lolita.business.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;

import cn.xuhao.android.lib.activity.BaseActivity;

import com.google.gson.Gson;
import com.kwai.android.widget.support.playerview.State;


import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.player.FeedPlayerManager;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /**
     * Runs ten rounds of a 30 ms sleep followed by draining the main looper, about 300 ms in all.
     * Background threads get time to post work, and that work then runs on the main thread before
     * the next assertion.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void wideVideoPlaysPausesAndReplaysInLandscape() throws Exception {
        Feed feed = new Gson().fromJson("{\"photo\":{\"photo_id\":\"5003\",\"type\":2,\"width\":96,"
                + "\"height\":48,\"duration\":\"3000\",\"cover_url\":\"\",\"url\":\""
                + "file://" + new File("stubs/server/media/clip.mp4").getAbsolutePath()
                + "\"},\"user\":{\"user_id\":\"1001\"}}", Feed.class);
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        VideoPlayerActivity.start(host, feed, 0, "fullscreen");
        // start is expected to use startActivityForResult with request code 1010. The recorded
        // intent is used to build the real screen, because Robolectric only records started
        // activities and does not launch them.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1010, started.requestCode);
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, started.intent)
                .setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        View player = activity.findViewById(R.id.video_player_view);
        player.performClick(); // READY_TO_PLAY: play
        idle();
        assertEquals("5003", FeedPlayerManager.getInstance().getCurrentPhotoId());
        assertTrue(FeedPlayerManager.getInstance().listener != null);

        // The state is set directly on the manager's player view rather than waited for. Each
        // following click therefore takes the pause branch and then the replay branch, however far
        // the clip has played.
        FeedPlayerManager.getInstance().playerView.setState(State.READY_TO_PAUSE);
        player.performClick(); // pause
        idle();
        assertFalse(FeedPlayerManager.getInstance().isPlaying());

        FeedPlayerManager.getInstance().playerView.setState(State.READY_TO_REPLAY);
        player.performClick(); // replay
        idle();
        assertEquals("5003", FeedPlayerManager.getInstance().getCurrentPhotoId());
        // The manager is a shared instance reached through getInstance, so its player is released
        // here explicitly.
        FeedPlayerManager.getInstance().releasePlayer();

        // Leaving hands the work back to the guest list it came from (tab -9999).
        activity.onBackPressed();
        // The result is read from the activity's shadow after onBackPressed. The feed comes back
        // as JSON under RESULT_EXTRA_KEY_FEED and is parsed again to compare its photo id. The
        // index 0 is the one passed to start. The defaults -1 and 0 make a missing extra fail.
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("5003", new Gson().fromJson(result.getStringExtra("RESULT_EXTRA_KEY_FEED"), Feed.class)
                .getPhoto().photoId);
        assertEquals(0, result.getIntExtra("RESULT_EXTRA_KEY_FEED_INDEX", -1));
        assertEquals(-9999, result.getIntExtra("RESULT_EXTRA_KEY_TAB_ID", 0));
    }
}
