/*
 * Opens the photo editor on a 300 x 200 PNG through EditPhotoFixture and checks the CropContext it
 * caches under CACHE_EDIT_SDK_CONTROLLER. The context must be ready, point at the photo, use the
 * preview view as its holder and report the asset's width of 300. A single-finger drag on the
 * preview is then expected to change the first track asset's positionX.
 */
package xyz.fenverio.lolita.business.edit.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.foundation.crop.editor.CropContext;

import java.io.File;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import xyz.fenverio.lolita.business.R;

/** The editor opens the photo in its preview; a one-finger drag moves the photo in the project. */
@RunWith(RobolectricTestRunner.class)
public class EditPhotoActivityTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void opensThePhotoAndADragMovesIt() throws Exception {
    ActivityController<EditPhotoActivity> controller = EditPhotoFixture.open(tmp, 300, 200);
    EditPhotoActivity activity = controller.get();
    // Rebuilds the path the fixture wrote the PNG to, without calling the fixture again.
    File photo = new File(tmp.getRoot(), "photo.png");

    CropContext crop = (CropContext) CacheStorage.get("CACHE_EDIT_SDK_CONTROLLER");
    assertTrue(crop.ready);
    assertEquals(photo.getPath(), crop.sourcePath);
    View preview = activity.findViewById(R.id.edit_preview_view);
    assertEquals(preview, crop.previewPlayerHolder);
    assertEquals(300, crop.getTrackAssetWidth());

    long t = SystemClock.uptimeMillis();
    preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
    // The move spans a quarter of the preview's measured width, so the expected position does not
    // depend on the screen size.
    preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10 + preview.getMeasuredWidth() / 4f, 10, 0));
    preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10 + preview.getMeasuredWidth() / 4f, 10, 0));
    // from the centre, a quarter of the width to the right
    assertEquals(75, crop.project.trackAssets[0].assetTransform.positionX, 1);
    // Takes the activity through pause, stop and destroy so the test ends with it torn down.
    controller.pause().stop().destroy();
  }
}
