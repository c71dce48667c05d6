package xyz.fenverio.lolita.business.preview;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.kwai.android.image.KwaiImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import java.io.File;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.framework.widge.dialog.MoreDialog;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @Test
    public void moreThenDeleteClosesThePreview() {
        PreviewActivity.start(RuntimeEnvironment.getApplication(),
                new File("stubs/server/media/cat.png").getAbsolutePath());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // A photo shows in the image view, with no player.
        assertNotNull(((KwaiImageView) activity.findViewById(R.id.preview_activity_img)).getController());
        assertNull(activity.findViewById(R.id.preview_video_root));

        activity.findViewById(R.id.top_bar_end_btn_view_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MoreDialog dialog = (MoreDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("more_dialog");
        dialog.onItemClickListener.onItemClick(null, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void theTopBarShowsWholeBelowTheStatusBar() {
        PreviewActivity.start(RuntimeEnvironment.getApplication(),
                new File("stubs/server/media/cat.png").getAbsolutePath());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The root takes the status bar's height as top padding; the bar's buttons stay inside it.
        View root = activity.findViewById(R.id.preview_activity_topbar_root);
        View bar = activity.findViewById(R.id.preview_activity_topbar);
        assertTrue(root.getPaddingTop() > 0);
        assertTrue(bar.getHeight() > 0 && bar.getBottom() <= root.getHeight());
    }
}
