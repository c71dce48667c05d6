package xyz.fenverio.lolita.business.edit.photo.panels.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import cn.xuhao.android.lib.event.EventPublish;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.android.widget.support.topbarview.TopBarView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.bean.PhotoEditModel;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.presenter.EditCropImagePresenter;
import xyz.fenverio.lolita.business.edit.photo.view.EditPreviewTextureView;

/** The 1:1 ratio locks a square frame; the tick writes it into the project and re-fits the canvas. */
@RunWith(RobolectricTestRunner.class)
public class EditCropFragmentTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void squareRatioCropsTheProjectAndRefitsTheCanvas() throws Exception {
    File photo = tmp.newFile("photo.png");
    ImageIO.write(new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB), "png", photo);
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

    EditCropFragment fragment = new EditCropFragment();
    Bundle args = new Bundle();
    args.putString(EditCropFragment.KEY_IMAGE_FILEPATH, photo.getPath());
    fragment.setArguments(args);
    activity.getSupportFragmentManager().beginTransaction()
        .add(android.R.id.content, fragment).commitNow();
    shadowOf(Looper.getMainLooper()).idle();

    // Fresco decodes natively, so its image-set callback is played here: the photo shown 400x200
    // gives a 401x202 frame, published to the ratio buttons.
    Field f = EditCropFragment.class.getDeclaredField("imagePresenter");
    f.setAccessible(true);
    EditCropImagePresenter image = (EditCropImagePresenter) f.get(fragment);
    View frameView = fragment.getView().findViewById(R.id.crop_frame_view);
    frameView.setLayoutParams(new FrameLayout.LayoutParams(401, 202, Gravity.CENTER));
    image.mFrameMaxWH[0] = 401;
    image.mFrameMaxWH[1] = 202;
    EventPublish.publish("EVENT_EDIT_CROP_IMAGE_WIDTH_HEIGHT", new int[]{401, 202});
    shadowOf(Looper.getMainLooper()).idle();

    fragment.getView().findViewById(R.id.crop_ratio_1_1).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(202, image.mCurrentFrameRect.width(), 0.5);
    assertEquals(202, image.mCurrentFrameRect.height(), 0.5);

    TopBarView topBar = fragment.getView().findViewById(R.id.crop_top_bar_view);
    topBar.getEndView().performClick();
    shadowOf(Looper.getMainLooper()).idle();

    // 202 of 401 view pixels on an 800-wide photo (402.99, cut to 402), 202 of 202 on its 400 rows
    assertEquals(402, crop.getCropWidth());
    assertEquals(400, crop.getCropHeight());
    assertEquals(402.99f / 400f, model.ratio, 1e-3);
    assertEquals(1000, preview.getLayoutParams().width);
    assertEquals(992, preview.getLayoutParams().height);
  }
}
