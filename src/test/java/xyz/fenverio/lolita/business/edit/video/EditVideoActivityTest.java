package xyz.fenverio.lolita.business.edit.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.interfaces.DraweeController;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.topbarview.TopBarView;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.android.foundation.crop.editor.Mp4Fixture;

import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.FrameBean;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.RangeBean;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.view.CropTimeRectView;
import xyz.fenverio.lolita.business.upload.UploadActivity;
import xyz.fenverio.lolita.framework.storage.file.AppStorageDirs;

@RunWith(RobolectricTestRunner.class)
/** The editor opens a video, a tap pauses and resumes it, a handle drag trims, the tick goes on to upload, the cross drops the edit. */
public class EditVideoActivityTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void opensTrimsAndGoesOnToUpload() throws Exception {
    File video = Mp4Fixture.write(tmp.newFile("clip.mp4"), 12, 320, 240);
    EditVideoActivity.start(RuntimeEnvironment.getApplication(), video.getPath());
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    ActivityController<EditVideoActivity> controller =
        Robolectric.buildActivity(EditVideoActivity.class, intent).setup();
    EditVideoActivity activity = controller.get();
    waitForFrames(activity);
    CropContext crop = (CropContext) CacheStorage.get("CACHE_EDIT_SDK_CONTROLLER");
    assertEquals(video.getPath(), crop.sourcePath);
    assertTrue(crop.previewPlayer.isPlaying());
    RangeBean range = (RangeBean) CacheStorage.get("CACHE_CROP_VIDEO_RANGE");
    assertEquals(12, range.duration, 0.01);

    // A tap shows pause; pause stops the loop and shows play, play resumes it.
    View preview = activity.findViewById(R.id.edit_video_preview_texture);
    long t = SystemClock.uptimeMillis();
    preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
    View pause = activity.findViewById(R.id.edit_video_preview_pause_btn);
    View play = activity.findViewById(R.id.edit_video_preview_play_btn);
    assertEquals(View.VISIBLE, pause.getVisibility());
    pause.performClick();
    assertFalse(crop.previewPlayer.isPlaying());
    assertEquals(View.VISIBLE, play.getVisibility());
    play.performClick();
    assertTrue(crop.previewPlayer.isPlaying());

    // Drag the left handle a third of the strip to the right: the range starts later.
    CropTimeRectView selector = activity.findViewById(R.id.edit_video_crop_time_selector);
    RectF frame = selector.getSelectedFrameRectF();
    float x = frame.left - 2, y = frame.centerY(), to = x + frame.width() / 3;
    selector.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    selector.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, y, 0));
    selector.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, y, 0));
    range = (RangeBean) CacheStorage.get("CACHE_CROP_VIDEO_RANGE");
    assertEquals(4, range.startSeconds, 0.3);
    assertEquals(range.startSeconds + range.duration, range.endSeconds, 1e-9);
    assertEquals(range.startSeconds, crop.previewPlayer.getCurrentTime(), 1e-9);
    TextView label = activity.findViewById(R.id.edit_video_crop_time_selected_durations);
    assertEquals(String.format("Selected %.1fs", range.duration), label.getText().toString());

    // Two seconds of play move the yellow bar a quarter along; dragging it to the middle seeks there.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    frame = selector.getSelectedFrameRectF();
    x = frame.left + frame.width() / 4 + 2;
    selector.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_DOWN, x, y, 0));
    selector.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, frame.centerX(), y, 0));
    selector.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, frame.centerX(), y, 0));
    assertEquals(range.startSeconds + range.duration / 2, crop.previewPlayer.getCurrentTime(), 0.3);

    // The tick trims the project, writes the cover and opens the upload screen with it.
    Intent upload = tick(activity);
    assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
    assertFalse(upload.getBooleanExtra("KEY_PHOTO_FLAG", true));
    assertTrue(new File(upload.getStringExtra("KEY_COVER_PATH")).isFile());
    assertEquals(range.startSeconds, crop.project.trackAssets[0].clippedRange.start, 1e-9);
    assertEquals(range.duration, crop.project.trackAssets[0].clippedRange.duration, 1e-9);

    // The cross asks to keep the edit; confirming drops it and closes the editor.
    TopBarView topBar = activity.findViewById(R.id.edit_video_crop_time_topbar);
    topBar.getStartView().performClick();
    clickButton(ShadowDialog.getLatestDialog(), activity.getString(R.string.dialog_confirm_text_btn));
    assertTrue(activity.isFinishing());
    assertNull(CacheStorage.get("CACHE_EDIT_SDK_CONTROLLER"));
    assertTrue(crop.released);
    controller.pause().stop().destroy();
  }

  /** Right to left, the right handle is the start: dragging it left by a third starts the range later, the end stays. */
  @Test
  @Config(qualifiers = "ar")
  public void rightToLeftTheRightHandleIsTheStart() throws Exception {
    File video = Mp4Fixture.write(tmp.newFile("clip.mp4"), 12, 320, 240);
    ActivityController<EditVideoActivity> controller = Robolectric.buildActivity(EditVideoActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), EditVideoActivity.class)
            .putExtra("EXTRA_VIDEO_PATH", video.getPath())).setup();
    waitForFrames(controller.get());
    CropTimeRectView selector = controller.get().findViewById(R.id.edit_video_crop_time_selector);
    assertTrue(selector.isRtl());
    RectF frame = selector.getSelectedFrameRectF();
    float x = frame.right + 2, y = frame.centerY(), to = x - frame.width() / 3;
    long t = SystemClock.uptimeMillis();
    selector.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    selector.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, y, 0));
    selector.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, y, 0));
    RangeBean range = (RangeBean) CacheStorage.get("CACHE_CROP_VIDEO_RANGE");
    assertEquals(4, range.startSeconds, 0.3);
    assertEquals(12, range.endSeconds, 1e-6);
    controller.pause().stop().destroy();
  }

  /** A two-minute video: the range holds 60 s; dragging the strip a quarter on starts it 15 s in, and label, loop and trim follow. */
  @Test
  public void longVideoKeeps60sAndScrollingTheStripMovesTheRange() throws Exception {
    File video = Mp4Fixture.write(tmp.newFile("long.mp4"), 120, 320, 240);
    ActivityController<EditVideoActivity> controller = Robolectric.buildActivity(EditVideoActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), EditVideoActivity.class)
            .putExtra("EXTRA_VIDEO_PATH", video.getPath())).setup();
    EditVideoActivity activity = controller.get();
    waitForFrames(activity);
    CropContext crop = (CropContext) CacheStorage.get("CACHE_EDIT_SDK_CONTROLLER");
    TextView label = activity.findViewById(R.id.edit_video_crop_time_selected_durations);
    assertEquals("Selected 60.0s", label.getText().toString());
    assertEquals(60, ((RangeBean) CacheStorage.get("CACHE_CROP_VIDEO_RANGE")).endSeconds, 1e-9);

    // A drag inside the frame, away from the yellow bar, passes through the selector to the strip.
    CropTimeRectView selector = activity.findViewById(R.id.edit_video_crop_time_selector);
    ViewGroup root = activity.findViewById(R.id.edit_video_crop_time_frame_root);
    RectF frame = selector.getSelectedFrameRectF();
    int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
    float x = frame.right - frame.width() / 4, y = frame.centerY(), to = x - frame.width() / 4 - slop;
    long t = SystemClock.uptimeMillis();
    root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, y, 0));
    root.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, to, y, 0));
    root.dispatchTouchEvent(MotionEvent.obtain(t, t + 510, MotionEvent.ACTION_UP, to, y, 0));
    shadowOf(Looper.getMainLooper()).idle();
    RangeBean range = (RangeBean) CacheStorage.get("CACHE_CROP_VIDEO_RANGE");
    assertEquals(15, range.startSeconds, 0.5);
    assertEquals(60, range.duration, 1e-9);
    assertEquals(range.startSeconds + 60, range.endSeconds, 1e-9);
    assertEquals("Selected 60.0s", label.getText().toString());

    // A minute and a second of play wraps back to a second past the new start.
    assertEquals(range.startSeconds, crop.previewPlayer.getCurrentTime(), 1e-9);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    assertEquals(range.startSeconds + 1, crop.previewPlayer.getCurrentTime(), 0.3);

    tick(activity);
    assertEquals(range.startSeconds, crop.project.trackAssets[0].clippedRange.start, 1e-9);
    assertEquals(60, crop.project.trackAssets[0].clippedRange.duration, 1e-9);
    controller.pause().stop().destroy();
  }

  /** A video under one second still opens with its thumbnail strip. */
  @Test
  public void aVideoUnderASecondOpensWithItsStrip() throws Exception {
    File video = Mp4Fixture.write(tmp.newFile("short.mp4"), 0.5, 320, 240);
    ActivityController<EditVideoActivity> controller = Robolectric.buildActivity(EditVideoActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), EditVideoActivity.class)
            .putExtra("EXTRA_VIDEO_PATH", video.getPath())).setup();
    waitForFrames(controller.get());
    RecyclerView strip = controller.get().findViewById(R.id.edit_video_crop_time_frame_list);
    assertTrue(strip.getAdapter().getItemCount() > 1);
    controller.pause().stop().destroy();
  }

  /**
   * The strip's frames come from the frame source's thread once the screen is laid out (each one
   * lays the strip out again, a display frame on the clock): waits until every cell has its frame.
   */
  private static void waitForFrames(EditVideoActivity activity) throws InterruptedException {
    KwaiRecyclerAdapter<?, ?, FrameBean, ?> strip = (KwaiRecyclerAdapter<?, ?, FrameBean, ?>)
        ((RecyclerView) activity.findViewById(R.id.edit_video_crop_time_frame_list)).getAdapter();
    for (int i = 0; i < 100 && strip.getInnerItemDataList().stream().anyMatch(f -> "empty".equals(f.framePath)); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** Clicks the tick and waits for the upload screen to be started. */
  private static Intent tick(EditVideoActivity activity) throws InterruptedException {
    ((TopBarView) activity.findViewById(R.id.edit_video_crop_time_topbar)).getEndView().performClick();
    Intent upload = null;
    for (int i = 0; i < 100 && upload == null; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
      upload = shadowOf(activity).getNextStartedActivity();
    }
    return upload;
  }

  public static void clickButton(Dialog dialog, String label) {
    ArrayDeque<View> views = new ArrayDeque<>();
    views.add(dialog.getWindow().getDecorView());
    while (!views.isEmpty()) {
      View v = views.poll();
      if (v instanceof Button && label.contentEquals(((Button) v).getText())) {
        v.performClick();
        return;
      }
      if (v instanceof ViewGroup) {
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
          views.add(((ViewGroup) v).getChildAt(i));
        }
      }
    }
    throw new AssertionError(label);
  }

  /** Each cell of the thumbnail strip shows its own frame of the video once the frames are cut. */
  @Test
  public void theStripShowsEachFrameOnceCut() throws Exception {
    File video = Mp4Fixture.write(tmp.newFile("clip.mp4"), 12, 320, 240);
    ActivityController<EditVideoActivity> controller = Robolectric.buildActivity(EditVideoActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), EditVideoActivity.class)
            .putExtra("EXTRA_VIDEO_PATH", video.getPath())).setup();
    RecyclerView strip = controller.get().findViewById(R.id.edit_video_crop_time_frame_list);
    String frames = new File(AppStorageDirs.getFrameDir(), "frame_clip/crop/").getPath();
    for (int i = 0; i < 250 && !shown(strip, frames); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(strip.getChildCount() > 1);
    assertTrue(shown(strip, frames));
    controller.pause().stop().destroy();
  }

  /** Whether each cell's image is its own frame file (frames/<cell index>_…). */
  private static boolean shown(RecyclerView strip, String frames) {
    for (int i = 0; i < strip.getChildCount(); i++) {
      DraweeController image = ((KwaiImageView) strip.getChildAt(i).findViewById(R.id.video_frame_item_im)).getController();
      if (image == null || !image.toString().contains(frames + "/" + strip.getChildAdapterPosition(strip.getChildAt(i)) + "_")) {
        return false;
      }
    }
    return strip.getChildCount() > 0;
  }
}
