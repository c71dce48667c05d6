/*
 * The test starts the fetcher, writes an 8-second 64×48 MP4, and opens it in a CropContext. It
 * then asks for four 32×24 frames tagged "crop". Each frame's path is collected from onFrame and
 * the final list from onFrameList, then compared for order, count, files on disk and file name
 * pattern.
 */
package xyz.fenverio.lolita.business.edit.video.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.android.foundation.crop.editor.Mp4Fixture;
import com.kwai.android.foundation.crop.editor.api.FrameTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xyz.fenverio.lolita.framework.storage.file.AppStorageDirs;

/** A frame series lands as files under frame_<video>/<tag> and reaches onFrame, then onFrameList. */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailFetcherTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void frameSeriesIsSavedAndDelivered() throws Exception {
    ThumbnailFetcher.init();
    File video = Mp4Fixture.write(tmp.newFile("clip.mp4"), 8, 64, 48);
    CropContext crop = new CropContext(RuntimeEnvironment.getApplication());
    // open reports success as a boolean; the test stops here if the fixture cannot be opened.
    assertTrue(crop.open(video.getPath(), false, ""));

    List<Object> frames = new ArrayList<>();
    List<List> done = new ArrayList<>();
    // Asks for 4 frames at 32×24. The tag "crop" becomes the folder name under frame_clip.
    ThumbnailFetcher.requestFrameSeries(crop, 4, 32, 24, "crop", new FrameTask.FrameCallback<String>() {
      @Override public void onFrame(CropContext c, Object path, int index, long timeMs, double pts) {
        frames.add(path);
      }

      @Override public void onFrameList(CropContext c, List list, double pts) {
        done.add(list);
      }
    });
    // Polls for up to 500 rounds of a 10 ms sleep, giving the fetcher's thread time, plus a
    // main-looper idle to run anything posted there. It stops once onFrameList has fired.
    for (int i = 0; i < 500 && done.isEmpty(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(1, done.size());
    // The final list must hold the same paths, in the same order, as the single-frame callbacks.
    assertEquals(frames, done.get(0));
    assertEquals(4, frames.size());
    File folder = new File(AppStorageDirs.getFrameDir(), "frame_clip/crop");
    assertEquals(4, folder.list().length);
    // The name starts with the frame index and a time in ms. That is consistent with 8 s split
    // into 4 frames 2000 ms apart, which puts frame 3 at 3 × 2000 = 6000.
    assertTrue(((String) frames.get(3)).startsWith(folder.getPath() + "/3_6000_"));
  }
}
