/*
 * Follows a video from the trim editor through the upload screen and the cover picker to the stub
 * server, with native graphics so bitmaps decode and draw with real pixels. Each test gets its own
 * server and a saved login as user 1001, both undone in tearDown. Most steps hop across threads,
 * so poll is used to wait for intents, frames, drawn pixels and server state. The first test
 * checks a cancelled cover pick, a dragged pick and its pixels, then the posted work and its
 * uploaded cover bytes; the second only opens and destroys the upload screen for a file with no
 * extension.
 */
package xyz.fenverio.lolita.business.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kwai.android.foundation.crop.editor.Mp4Fixture;
import com.kwai.android.widget.support.topbarview.TopBarView;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Supplier;

import memes.server.MemesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.EditVideoActivity;
import xyz.fenverio.lolita.business.edit.video.panels.cover.EditCoverActivity;
import xyz.fenverio.lolita.business.edit.video.panels.cover.utils.CoverLayoutUtils;
import xyz.fenverio.lolita.business.login.apis.bean.LoginBean;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.upload.cache.UploadCache;
import xyz.fenverio.lolita.framework.net.ApiFactory;

/** A trimmed video goes on to the upload screen, gets another cover from the cover picker and is posted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadVideoTest {
  /**
   * Holds the written video files and deletes them after each test.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private MemesServer server;

  @Before
  public void setUp() throws Exception {
    server = new MemesServer(0, new File("stubs/server")).start();
    StorageManager.getDefault().putString(ApiFactory.KEY_HOST, server.baseUrl());
    // With a login saved, the submit posts at once instead of opening the login screen; the same
    // user id is checked later as the work's author.
    LoginHelper.LoginManager.getInstance().saveLoginInfo(
        new Gson().fromJson("{\"user_id\":\"1001\",\"token\":\"t\"}", LoginBean.class));
  }

  @After
  public void tearDown() {
    // The login is cleared so that tests run later start logged out.
    LoginHelper.LoginManager.getInstance().clearLoginInfo();
    server.stop();
  }

  /**
   * Waits up to 100 rounds of 50 ms, idling the main looper each time, until the supplier gives a
   * non-null value, then returns it; a timeout fails assertNotNull. Callers map a false condition
   * to null, because a Boolean false is non-null and would end the loop.
   */
  static <T> T poll(Supplier<T> result) throws InterruptedException {
    T value = null;
    for (int i = 0; i < 100 && value == null; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
      value = result.get();
    }
    assertNotNull(value);
    return value;
  }

  /**
   * Reads the pixel at half width and half height, so a 320 by 240 bitmap gives the pixel at (160,
   * 120).
   */
  private static int centre(Bitmap bitmap) {
    return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
  }

  @Test
  public void trimmedVideoGetsAnotherCoverAndIsPosted() throws Exception {
    File video = Mp4Fixture.write(tmp.newFile("clip.mp4"), 12, 320, 240);
    // Started from the application context, so the intent is read from the application's shadow
    // rather than from an activity.
    EditVideoActivity.start(RuntimeEnvironment.getApplication(), video.getPath());
    ActivityController<EditVideoActivity> edit = Robolectric.buildActivity(EditVideoActivity.class,
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    ((TopBarView) edit.get().findViewById(R.id.edit_video_crop_time_topbar)).getEndView().performClick();
    // The move from the editor to the upload screen is not immediate, so the started intent is
    // polled for.
    Intent toUpload = poll(() -> shadowOf(edit.get()).getNextStartedActivity());

    ActivityController<UploadActivity> upload = Robolectric.buildActivity(UploadActivity.class, toUpload).setup();
    UploadActivity uploadActivity = upload.get();
    // For a video the save switch is disabled, unlike for a photo.
    assertFalse(uploadActivity.findViewById(R.id.upload_save_switch).isEnabled());
    // The cover picker's cross returns without a cover.
    uploadActivity.findViewById(R.id.upload_cover_img).performClick();
    ShadowActivity.IntentForResult toCover = shadowOf(uploadActivity).getNextStartedActivityForResult();
    // The same request code comes back through receiveResult below, which uses this intent.
    assertEquals(1001, toCover.requestCode);
    ActivityController<EditCoverActivity> cover = Robolectric.buildActivity(EditCoverActivity.class, toCover.intent).setup();
    ((TopBarView) cover.get().findViewById(R.id.cover_select_confirm_view)).getStartView().performClick();
    assertTrue(cover.get().isFinishing());
    // The start view only cancels, giving RESULT_CANCELED with no cover.
    assertEquals(Activity.RESULT_CANCELED, shadowOf(cover.get()).getResultCode());
    cover.pause().stop().destroy();

    // The strip shows the video's frames; dragging the selector three quarters along picks the
    // frame there (the stand-in's frames grow lighter with time); the tick returns it with its offset.
    uploadActivity.findViewById(R.id.upload_cover_img).performClick();
    toCover = shadowOf(uploadActivity).getNextStartedActivityForResult();
    cover = Robolectric.buildActivity(EditCoverActivity.class, toCover.intent).setup();
    EditCoverActivity coverActivity = cover.get();
    ViewGroup track = coverActivity.findViewById(R.id.cover_slide_track);
    int slots = CoverLayoutUtils.getVisibleItemCount(coverActivity);
    // Frames fill the strip asynchronously, so the test waits until there are as many children as
    // visible slots.
    poll(() -> track.getChildCount() == slots ? true : null);
    View dragged = coverActivity.findViewById(R.id.cover_drag_show_imageview);
    // The selector is as wide as one frame slot, which the range below relies on.
    assertEquals(dragged.getWidth(), track.getChildAt(slots - 1).getWidth());
    View strip = (View) track.getParent();
    // The selector can travel the strip width less its left margin on both sides and its own
    // width; with a strip of 1000, a left of 20 and a width of 100 the range is 860, and 0.75 of
    // it is 645.
    float range = strip.getWidth() - 2 * dragged.getLeft() - dragged.getWidth();
    long t = SystemClock.uptimeMillis();
    float x = dragged.getLeft() + dragged.getWidth() / 2f, y = strip.getHeight() / 2f;
    // All three events share the down time t and move the touch from the selector's centre by 0.75
    // of the range at mid height.
    strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + range * 0.75f, y, 0));
    strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + range * 0.75f, y, 0));
    // The drag must land within one pixel of the intended offset.
    assertEquals(range * 0.75f, dragged.getTranslationX(), 1);
    ((TopBarView) coverActivity.findViewById(R.id.cover_select_confirm_view)).getEndView().performClick();
    assertTrue(coverActivity.isFinishing());
    Intent result = shadowOf(coverActivity).getResultIntent();
    assertEquals(Activity.RESULT_OK, shadowOf(coverActivity).getResultCode());
    String chosen = result.getStringExtra("EXTRA_COVER_PATH");
    // The returned offset must match the selector's translation to within half a pixel.
    assertEquals(dragged.getTranslationX(), result.getFloatExtra("EXTRA_OFFSET_X", 0), 0.5f);
    // The red channel serves as the grey level of the chosen cover's centre; 0.75 × 255 is 191.25,
    // so a red from about 171 to 211 passes.
    int grey = Color.red(centre(BitmapFactory.decodeFile(chosen)));
    assertEquals(0.75 * 255, grey, 20);
    cover.pause().stop().destroy();

    // The upload screen's cover shows that frame.
    shadowOf(uploadActivity).receiveResult(toCover.intent, Activity.RESULT_OK, result);
    View coverView = uploadActivity.findViewById(R.id.upload_cover_img);
    // Loading into the cover view is asynchronous, so the view is drawn into a fresh bitmap each
    // round until its centre red is within 2 of the chosen frame's.
    poll(() -> {
      Bitmap shown = Bitmap.createBitmap(coverView.getWidth(), coverView.getHeight(), Bitmap.Config.ARGB_8888);
      coverView.draw(new Canvas(shown));
      return Math.abs(Color.red(centre(shown)) - grey) <= 2 ? true : null;
    });
    ((EditText) uploadActivity.findViewById(R.id.upload_edit_text)).setText("My clip");
    uploadActivity.findViewById(R.id.upload_submit_btn).performClick();
    // Submitting closes both the upload screen and the editor that opened it.
    assertTrue(uploadActivity.isFinishing());
    assertTrue(edit.get().isFinishing());
    // The server may not have the work yet, so the test polls until the first work carries this
    // caption.
    JsonObject work = poll(() -> {
      JsonObject first = server.state.getAsJsonArray("works").get(0).getAsJsonObject();
      return "My clip".equals(first.get("caption").getAsString()) ? first : null;
    });
    // A video work has type 2, a photo has 0 in UploadPhotoTest.
    assertEquals(2, work.get("type").getAsInt());
    assertEquals("1001", work.get("author").getAsString());
    // The cover the server received, looked up by the work's cover key, must have exactly the
    // chosen file's bytes.
    assertArrayEquals(Files.readAllBytes(new File(chosen).toPath()), server.uploads.get(work.get("cover").getAsString()));
    // The video is kept in the upload cache until the profile's list has it (the answer reaches
    // the app after the server has the work).
    poll(() -> UploadCache.getCachedUploadCount() == 1 ? true : null);
    // The success cache is removed so that later tests start without it.
    StorageManager.getInstance("upload_data").remove("upload_success_cache_data");
    upload.pause().stop().destroy();
    edit.pause().stop().destroy();
  }

  /** A video file named without an extension goes through the editor and the upload screen closes. */
  @Test
  public void aVideoNamedWithoutADotIsEditedAndItsUploadScreenCloses() throws Exception {
    // The file name has no dot, so any extension-based naming has nothing after a dot to use.
    File video = Mp4Fixture.write(tmp.newFile("clip"), 12, 320, 240);
    EditVideoActivity.start(RuntimeEnvironment.getApplication(), video.getPath());
    ActivityController<EditVideoActivity> edit = Robolectric.buildActivity(EditVideoActivity.class,
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    ((TopBarView) edit.get().findViewById(R.id.edit_video_crop_time_topbar)).getEndView().performClick();
    Intent toUpload = poll(() -> shadowOf(edit.get()).getNextStartedActivity());
    ActivityController<UploadActivity> upload = Robolectric.buildActivity(UploadActivity.class, toUpload).setup();
    upload.pause().stop().destroy();
    // Destroying the upload screen without a submit must complete.
    assertTrue(upload.get().isDestroyed());
    edit.pause().stop().destroy();
  }
}
