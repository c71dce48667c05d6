/*
 * Runs RatePresenter's rating dialog against a local MemesServer. Before each test the server
 * starts and its base url is stored under ApiFactory.KEY_HOST; after each test it stops. rate
 * opens the dialog in a fresh activity, taps a star and submit, and waits for the server's
 * recorded scores to grow. The test then checks the stored score and whether a feedback page was
 * started.
 */
package xyz.fenverio.lolita.framework.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import cn.xuhao.android.lib.activity.BaseActivity;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;

import java.io.File;

import memes.server.MemesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.about.RatingDialog;
import xyz.fenverio.lolita.framework.net.ApiFactory;

@RunWith(RobolectricTestRunner.class)
public class RatePresenterTest {
    private MemesServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks for any free port, and the url stored on the next line carries the port that
        // was chosen.
        server = new MemesServer(0, new File("stubs/server")).start();
        StorageManager.getDefault().putString(ApiFactory.KEY_HOST, server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Returns the activity that hosted the dialog, so the caller can inspect which activity it
     * started.
     */
    private BaseActivity rate(int star) throws InterruptedException {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        new RatePresenter(activity).showRateDialog();
        // the fragment's view now, without idling the stars' endless animation
        activity.getSupportFragmentManager().executePendingTransactions();
        RatingDialog dialog = (RatingDialog) activity.getSupportFragmentManager().findFragmentByTag("rate_dialog");
        ViewGroup bar = dialog.getView().findViewById(R.id.rating_dialog_rate_bar);
        // Stars are the bar's children in order, so star n is child n - 1.
        bar.getChildAt(star - 1).performClick();
        dialog.getView().findViewById(R.id.rating_dialog_submit_btn).performClick();
        // The score count before submitting is the baseline, or 0 if no "scores" array exists yet.
        // The loop waits up to 100 rounds of 50 ms, five seconds, for one more entry to appear.
        int recorded = server.state.has("scores") ? server.state.getAsJsonArray("scores").size() : 0;
        for (int i = 0; i < 100 && (!server.state.has("scores")
                || server.state.getAsJsonArray("scores").size() == recorded); i++) {
            Thread.sleep(50);
        }
        return activity;
    }

    @Test
    public void aLowScoreIsRecordedAndOpensFeedbackAHighOneDoesNot() throws Exception {
        // Scores accumulate in the same server state across both calls, so the low score sits at
        // index 0 and the high one at index 1. A 3 starts the feedback web page, while a 4 starts
        // nothing.
        BaseActivity low = rate(3);
        assertEquals(3, server.state.getAsJsonArray("scores").get(0).getAsInt());
        assertEquals("https://m.app.example/feedback",
                shadowOf(low).getNextStartedActivity().getStringExtra("url"));

        BaseActivity high = rate(4);
        assertEquals(4, server.state.getAsJsonArray("scores").get(1).getAsInt());
        assertNull(shadowOf(high).getNextStartedActivity());
    }
}
