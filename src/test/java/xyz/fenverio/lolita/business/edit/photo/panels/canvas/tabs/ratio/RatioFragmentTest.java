/*
 * Opens the editor on a 400 x 200 photo and picks canvas ratios from the canvas panel. The preview
 * must be resized from its parent's height, the project output width must match it, and the
 * model's ratioType and arrangement must be updated. It then picks background items, expecting a
 * colour to set the fill colour and the blurred item to set the fill image to the source photo.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.EditPhotoActivity;
import xyz.fenverio.lolita.business.edit.photo.EditPhotoFixture;
import xyz.fenverio.lolita.business.edit.photo.bean.PhotoEditModel;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.bean.ArrangeType;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.adapter.ColorPickerAdapter;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.bean.ColorPickerBean;

/** A canvas ratio resizes the preview, the arrangement that fits is re-detected, a colour or the blurred photo fills the background. */
@RunWith(RobolectricTestRunner.class)
public class RatioFragmentTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private EditPhotoActivity activity;

  @Test
  public void ratioResizesPreviewAndArrangementAndBackgroundFollow() throws Exception {
    ActivityController<EditPhotoActivity> controller = EditPhotoFixture.open(tmp, 400, 200);
    activity = controller.get();
    CropContext crop = (CropContext) CacheStorage.get("CACHE_EDIT_SDK_CONTROLLER");
    PhotoEditModel model = (PhotoEditModel) CacheStorage.get("CACHE_CANVAS_EDIT_MODEL");
    View preview = activity.findViewById(R.id.edit_preview_view);
    // The parent's height, measured after the fixture's idle, is the base both ratios are sized
    // from.
    int canvasHeight = ((View) preview.getParent()).getHeight();

    click(R.id.edit_tools_bar_canvas);
    click(R.id.ratio_9_16);
    // The width is truncated: for a 1000 px tall parent, (int) (1000 × 9 / 16) = (int) 562.5 =
    // 562.
    assertEquals((int) (canvasHeight * 9f / 16), preview.getWidth());
    assertEquals(canvasHeight, preview.getHeight());
    assertEquals(preview.getWidth(), crop.project.projectOutputWidth);
    assertEquals(4, model.ratioType);
    // a 2:1 photo on a tall canvas fills its width
    assertEquals(ArrangeType.HORIZONTAL_MID, model.arrangeType);
    assertTrue(activity.findViewById(R.id.ratio_9_16).isSelected());

    click(R.id.ratio_1_1);
    // At 1:1 the preview width equals the parent's height.
    assertEquals(canvasHeight, preview.getWidth());
    assertEquals(1, model.ratioType);

    // The list: none, the blurred photo, then the colours (white, black, red, …).
    click(R.id.canvas_tab_bar_background_btn);
    RecyclerView colors = activity.findViewById(R.id.background_color_recycler_view);
    ColorPickerAdapter adapter = (ColorPickerAdapter) colors.getAdapter();
    assertEquals(ColorPickerBean.Type.IMAGE, adapter.getInnerItemDataList().get(1).type);
    // Position 4 comes after none (0), the blurred photo (1), white (2) and black (3), so it is
    // red. Its channels 0xE5 and 0x39 are checked against the fill colour.
    colors.findViewHolderForAdapterPosition(4).itemView.performClick();
    EditorSdk2.Color color = crop.project.trackAssets[0].paddingAreaOptions.color;
    assertEquals(0xE5 / 255f, color.red, 1e-3);
    assertEquals(0x39 / 255f, color.green, 1e-3);
    // Lets the colour pick's posted work finish before the image item is clicked.
    shadowOf(Looper.getMainLooper()).idle();
    colors.findViewHolderForAdapterPosition(1).itemView.performClick();
    // The image fill uses the photo's own source path.
    assertEquals(crop.sourcePath, crop.project.trackAssets[0].paddingAreaOptions.image.path);
    controller.pause().stop().destroy();
  }

  /**
   * Each click is followed by an idle so the panel's layout and model updates are done before the
   * asserts.
   */
  private void click(int id) {
    activity.findViewById(id).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }
}
