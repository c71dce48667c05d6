/*
 * Checks the canvas panel's undo on close. Opening on a 300 x 200 photo, it snapshots the picked
 * canvas values as a string along with the preview's layout size. It then changes the ratio to
 * 9:16, the arrangement to the third offered and the background to a red colour. After ✗, the
 * snapshot, the preview size, the project output width and the fill colour must all be back. A
 * second pass picks 1:1 and keeps it with the tick.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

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
import xyz.fenverio.lolita.business.edit.photo.bean.PhotoEditModel;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.bean.ArrangeType;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.adapter.ColorPickerAdapter;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.bean.ColorPickerBean;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.model.ColorPickerColor;

/** The canvas panel's close (✗) puts back the ratio, arrangement and background from before; the tick keeps them. */
@RunWith(RobolectricTestRunner.class)
public class CanvasPanelFragmentTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private EditPhotoActivity activity;

  @Test
  public void closeRestoresTheSnapshotAndTickKeepsTheChange() throws Exception {
    ActivityController<EditPhotoActivity> controller = EditPhotoFixture.open(tmp, 300, 200);
    activity = controller.get();
    CropContext crop = (CropContext) CacheStorage.get("CACHE_EDIT_SDK_CONTROLLER");
    View preview = activity.findViewById(R.id.edit_preview_view);
    // Flattening the values to one string lets a single assertEquals compare the whole snapshot.
    String before = canvas();
    int width = preview.getLayoutParams().width;
    int height = preview.getLayoutParams().height;

    click(R.id.edit_tools_bar_canvas);
    click(R.id.ratio_9_16);
    click(R.id.canvas_tab_bar_arrange_btn);
    // a 3:2 photo on a 9:16 canvas keeps FULL, HORIZONTAL_MID, _TOP, _BOTTOM: the third is TOP
    ViewGroup items = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.arrange_scroll_view)).getChildAt(0);
    ((ViewGroup) items.getChildAt(2)).getChildAt(0).performClick();
    click(R.id.canvas_tab_bar_background_btn);
    RecyclerView colors = activity.findViewById(R.id.background_color_recycler_view);
    ColorPickerAdapter adapter = (ColorPickerAdapter) colors.getAdapter();
    // Calls the adapter's listener directly with position 3 and a colour, in place of a click on
    // an item view.
    adapter.listener.onColorSelected(3,
        new ColorPickerBean(new ColorPickerColor(0xFFE53935), ColorPickerBean.Type.COLOR));
    assertEquals(ArrangeType.HORIZONTAL_TOP, model().arrangeType);
    assertNotEquals(before, canvas());
    // Compares against the width saved before the panel opened, showing the 9:16 pick changed the
    // preview.
    assertNotEquals(width, preview.getLayoutParams().width);

    ((TopBarView) activity.findViewById(R.id.canvas_top_bar_view)).getStartView().performClick();
    idle();
    assertEquals(before, canvas());
    assertEquals(width, preview.getLayoutParams().width);
    assertEquals(height, preview.getLayoutParams().height);
    assertEquals(width, crop.project.projectOutputWidth);
    // The red picked has green 0x39/255, so a green of 1 shows the colour from before the panel is
    // in the project again.
    assertEquals(1f, crop.project.trackAssets[0].paddingAreaOptions.color.green, 1e-6);

    click(R.id.edit_tools_bar_canvas);
    click(R.id.ratio_1_1);
    ((TopBarView) activity.findViewById(R.id.canvas_top_bar_view)).getEndView().performClick();
    idle();
    // ratioType 1 is what the 1:1 pick stores, the same value RatioFragmentTest expects.
    assertEquals(1, model().ratioType);
    assertEquals(preview.getLayoutParams().width, preview.getLayoutParams().height);
    controller.pause().stop().destroy();
  }

  private static PhotoEditModel model() {
    // Reads the model from the cache each time, so every check sees the object that is cached at
    // that moment.
    return (PhotoEditModel) CacheStorage.get("CACHE_CANVAS_EDIT_MODEL");
  }

  /** The values the user picks (arrangeState only follows the arrangement applied). */
  private static String canvas() {
    PhotoEditModel m = model();
    return m.ratioType + " " + m.ratio + " " + m.ratioName + " " + m.arrangeType + " "
        + m.backgroundColor.type + " " + m.backgroundColor.data + " " + m.backgroundAlpha;
  }

  /**
   * Each click is followed by an idle so the panel's posted work runs before the next step.
   */
  private void click(int id) {
    activity.findViewById(id).performClick();
    idle();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
