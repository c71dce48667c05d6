/*
 * Robolectric tests for PreviewActivity showing a local PNG from stubs/server/media. Each test
 * calls PreviewActivity.start, takes the intent the shadow application recorded, and builds the
 * activity from it, so the extras start() writes are exercised too. The tests cover the more
 * menu's delete closing the preview, the top bar's padding below the status bar, and a two-finger
 * pinch-and-turn that scales and rotates the photo. pinch() builds the multi-pointer MotionEvents
 * and sends them to the image's parent.
 */
package xyz.fenverio.lolita.business.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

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
        // Under Robolectric, start() only records the intent; it is fetched here and used to build
        // the activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // A photo shows in the image view, with no player.
        assertNotNull(((KwaiImageView) activity.findViewById(R.id.preview_activity_img)).getController());
        // A PNG path is expected to leave the video root out of the layout entirely, so
        // findViewById returns null.
        assertNull(activity.findViewById(R.id.preview_video_root));

        activity.findViewById(R.id.top_bar_end_btn_view_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MoreDialog dialog = (MoreDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("more_dialog");
        // Calls the dialog's listener directly with a null view and position 0, the item this test
        // expects to delete the photo.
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

    @Test
    public void aTwoFingerPinchAndTurnScalesAndRotatesThePhoto() {
        PreviewActivity.start(RuntimeEnvironment.getApplication(),
                new File("stubs/server/media/cat.png").getAbsolutePath());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View image = activity.findViewById(R.id.preview_activity_img);
        ViewGroup parent = (ViewGroup) image.getParent();
        // The centre is in the parent's coordinates because the events go to the parent, not to
        // the image.
        float cx = image.getLeft() + image.getWidth() / 2f, cy = image.getTop() + image.getHeight() / 2f;

        // Fingers 80 px apart and level, then 120 px apart at 45 degrees, held there for a second
        // move: the photo stays at 1.5 times and 45 degrees.
        float d = (float) (60 / Math.sqrt(2));
        pinch(parent, MotionEvent.ACTION_DOWN, cx + 40, cy, cx - 40, cy, 1);
        // The second finger goes down at pointer index 1, encoded in the action's shifted index
        // bits.
        pinch(parent, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx + 40, cy, cx - 40, cy, 2);
        pinch(parent, MotionEvent.ACTION_MOVE, cx + d, cy + d, cx - d, cy - d, 2);
        pinch(parent, MotionEvent.ACTION_MOVE, cx + d, cy + d, cx - d, cy - d, 2);

        assertEquals(1.5f, image.getScaleX(), 0.01f);
        assertEquals(45f, image.getRotation(), 0.5f);
    }

    /**
     * Builds one event with count pointers whose ids 0 and 1 match their indexes; when count is 1,
     * only the first point in at is used.
     */
    private static void pinch(ViewGroup parent, int action, float x0, float y0, float x1, float y1, int count) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        float[][] at = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[i][0];
            coords[i].y = at[i][1];
        }
        // Down and event times are 0, precisions are 1, and meta state, buttons, device, edge
        // flags, source and flags are 0.
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
