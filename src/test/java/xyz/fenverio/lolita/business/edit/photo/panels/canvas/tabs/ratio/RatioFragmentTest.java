package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.bean.PhotoEditModel;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.bean.ArrangeType;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.background.util.ColorPickerApplier;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.bean.ColorPickerBean;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.model.ColorPickerColor;
import xyz.fenverio.lolita.business.edit.photo.view.EditPreviewTextureView;

/** A canvas ratio resizes the preview, the arrangement that fits is re-detected, a colour fills the background. */
@RunWith(RobolectricTestRunner.class)
public class RatioFragmentTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void ratioResizesPreviewAndArrangementAndBackgroundFollow() throws Exception {
    File photo = tmp.newFile("photo.png");
    ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    CropContext crop = new CropContext(activity);
    assertTrue(crop.open(photo.getPath(), true, "s"));
    FrameLayout canvas = new FrameLayout(activity);
    EditPreviewTextureView preview = new EditPreviewTextureView(activity, null);
    canvas.addView(preview, new FrameLayout.LayoutParams(1000, 1000));
    canvas.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
    preview.setPreviewPlayer(crop);
    PhotoEditModel model = new PhotoEditModel();
    CacheStorage.init();
    CacheStorage.put("CACHE_EDIT_SDK_CONTROLLER", crop);
    CacheStorage.put("CACHE_CANVAS_EDIT_MODEL", model);

    RatioFragment fragment = new RatioFragment();
    activity.getSupportFragmentManager().beginTransaction()
        .add(android.R.id.content, fragment).commitNow();
    shadowOf(Looper.getMainLooper()).idle();

    fragment.getView().findViewById(R.id.ratio_9_16).performClick();
    assertEquals(562, preview.getLayoutParams().width);
    assertEquals(1000, preview.getLayoutParams().height);
    assertEquals(562, crop.project.projectOutputWidth);
    assertEquals(4, model.ratioType);
    // a 2:1 photo on a tall canvas fills its width
    assertEquals(ArrangeType.HORIZONTAL_MID, model.arrangeType);
    assertTrue(fragment.getView().findViewById(R.id.ratio_9_16).isSelected());

    fragment.getView().findViewById(R.id.ratio_1_1).performClick();
    assertEquals(1000, preview.getLayoutParams().width);
    assertEquals(1, model.ratioType);

    ColorPickerApplier.apply(new ColorPickerBean(new ColorPickerColor(0xFFFF0000), ColorPickerBean.Type.COLOR),
        255, model, crop);
    EditorSdk2.Color color = crop.project.trackAssets[0].paddingAreaOptions.color;
    assertEquals(1f, color.red, 1e-6);
    assertEquals(0f, color.green, 1e-6);
    ColorPickerApplier.apply(new ColorPickerBean(ColorPickerBean.Type.IMAGE), 255, model, crop);
    assertEquals(photo.getPath(), crop.project.trackAssets[0].paddingAreaOptions.image.path);
  }
}
