package xyz.fenverio.lolita.business.edit.photo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The photo editor as the picker opens it, on a new width x height PNG. */
public final class EditPhotoFixture {
  public static ActivityController<EditPhotoActivity> open(TemporaryFolder tmp, int width, int height) throws IOException {
    File photo = tmp.newFile("photo.png");
    ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", photo);
    EditPhotoActivity.start(RuntimeEnvironment.getApplication(), photo.getPath());
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    ActivityController<EditPhotoActivity> controller = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup();
    shadowOf(Looper.getMainLooper()).idle();
    return controller;
  }

  /** Fresco decodes the photo on its own threads: waits until done, running the main looper. */
  public static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(done.getAsBoolean());
  }
}
