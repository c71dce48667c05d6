/*
 * Writes a header-only MP4 fixture and opens it in a CropContext. Runs the clip-range, crop and
 * transform editors in turn, each ended by finish(), and checks the values read back. Last it
 * plays the preview and advances the main looper's clock to check the loop.
 */
package com.kwai.android.foundation.crop.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.kwai.video.editorsdk2.EditorSdk2Utils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The values the editors write come back through CropContext, and the preview plays the trimmed range. */
@RunWith(RobolectricTestRunner.class)
public class CropContextTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void editorsChangeTheValuesCropContextComputes() throws Exception {
    File video = Mp4Fixture.write(tmp.newFile("clip.mp4"), 12.5, 640, 360);
    CropContext crop = new CropContext(RuntimeEnvironment.getApplication());
    assertTrue(crop.open(video.getPath(), true, "session"));
    assertEquals(12.5, crop.getDuration(), 1e-9);
    assertEquals(640, crop.getTrackAssetWidth());
    assertEquals(360, crop.getCropHeight());

    crop.getClipRangeEditor().setClipRange(2, 5).finish();
    assertEquals(2, crop.getClippedRange().start, 1e-9);
    // The asserted 5 s duration shows the second argument is a length: the range starts at 2 s and
    // lasts 5 s, rather than ending at 5 s.
    assertEquals(5, EditorSdk2Utils.getComputedDuration(crop.project), 1e-9);

    crop.cropEditor.setCropWidth(300).setCropHeight(200).finish();
    assertEquals(300, crop.getCropWidth());
    crop.getTransformEditor().centerPosition().resetScale().resetCrop().finish();
    // resetCrop restores the full 640-pixel track width, undoing the 300 set above.
    assertEquals(640, crop.getCropWidth());
    assertEquals(50, crop.project.trackAssets[0].assetTransform.positionX, 1e-9);

    // the looping preview runs over the 5 s project and starts over after its end
    crop.previewPlayer.play();
    // 6 s is one past the 5 s project, so a current time below 5 shows the playhead wrapped
    // instead of stopping.
    shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
    assertTrue(crop.previewPlayer.isPlaying());
    assertTrue(crop.previewPlayer.getCurrentTime() < 5);
    crop.previewPlayer.pause();
    assertTrue(!crop.previewPlayer.isPlaying());
    crop.release();
  }
}
