package xyz.fenverio.lolita.business.edit.photo.panels.crop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.android.widget.support.topbarview.TopBarView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.EditPhotoActivity;
import xyz.fenverio.lolita.business.edit.photo.EditPhotoFixture;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.view.CropFrameView;

/** The crop panel's frame takes the photo's shape; 1:1 makes it square; the tick crops the project and the preview takes the crop's shape. */
@RunWith(RobolectricTestRunner.class)
public class EditCropFragmentTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void squareRatioCropsTheProjectAndRefitsTheCanvas() throws Exception {
    ActivityController<EditPhotoActivity> controller = EditPhotoFixture.open(tmp, 800, 400);
    EditPhotoActivity activity = controller.get();
    CropContext crop = (CropContext) CacheStorage.get("CACHE_EDIT_SDK_CONTROLLER");
    activity.findViewById(R.id.edit_tools_bar_crop).performClick();
    CropFrameView frame = activity.findViewById(R.id.crop_frame_view);
    // Fresco decodes the photo; its size shapes the frame
    EditPhotoFixture.waitFor(() -> !frame.frameRect.isEmpty());
    assertEquals(2, frame.frameRect.width() / frame.frameRect.height(), 0.02);

    activity.findViewById(R.id.crop_ratio_1_1).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(frame.frameRect.height(), frame.frameRect.width(), 0.5);

    ((TopBarView) activity.findViewById(R.id.crop_top_bar_view)).getEndView().performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // the square in source pixels (the frame is a pixel wider than the photo shown); the canvas takes its shape
    assertEquals(400, crop.getCropHeight());
    assertEquals(400, crop.getCropWidth(), 4);
    View preview = activity.findViewById(R.id.edit_preview_view);
    assertEquals((float) crop.getCropWidth() / crop.getCropHeight(), (float) preview.getWidth() / preview.getHeight(), 0.01);
    controller.pause().stop().destroy();
  }
}
