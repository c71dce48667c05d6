/*
 * Drives the photo editor against a local MemesServer that serves stubs/server, whose URL is
 * stored as the API host before each test. The tests check the CropContext project and the
 * ScalableView overlays after gestures, panel picks and top-bar clicks. idle pumps the main looper
 * in a few timed rounds, and overlays lists a parent's overlay children in their order. tap sends
 * a down and an up at a view's centre, and pointers builds two-finger events. sticker places one
 * overlay in a bare activity, so its handles can be tested apart from the editor.
 */
package xyz.fenverio.lolita.business.edit.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.xuhao.android.lib.event.EventPublish;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.android.widget.support.topbarview.TopBarView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.model.StickerModel;
import xyz.fenverio.lolita.business.edit.photo.panels.text.bean.TextModel;
import xyz.fenverio.lolita.business.edit.photo.view.ScalableView;
import xyz.fenverio.lolita.business.edit.video.EditVideoActivityTest;
import xyz.fenverio.lolita.business.upload.UploadActivity;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.framework.storage.file.AppStorageDirs;

/** The photo editor's gestures, overlays, text limit, exit and Next. */
@RunWith(RobolectricTestRunner.class)
public class EditPhotoOverlaysTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private MemesServer server;

  @Before
  public void setUp() throws Exception {
    // Port 0 is passed, and the tests read the real address back from baseUrl() rather than
    // assuming a fixed one.
    server = new MemesServer(0, new File("stubs/server")).start();
    StorageManager.getDefault().putString(ApiFactory.KEY_HOST, server.baseUrl());
    // Seeds the sticker storage with a one-tab list, id 11 named Hot, for the sticker panel to
    // show.
    StorageManager.getStorage("sticker").putString("sticker_sliding_tab_cache",
        "[{\"id\":11,\"name\":\"Hot\",\"keywords\":[\"dance\"]}]");
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /**
   * Five rounds of a 20 ms sleep followed by a looper idle give other threads about 100 ms to post
   * results, which the idle then runs.
   */
  private static void idle() throws InterruptedException {
    for (int i = 0; i < 5; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /**
   * Looks at direct children only. The list keeps the child order, which the tests rely on when
   * they index into it.
   */
  private static List<ScalableView> overlays(ViewGroup parent) {
    List<ScalableView> found = new ArrayList<>();
    for (int i = 0; i < parent.getChildCount(); i++) {
      if (parent.getChildAt(i) instanceof ScalableView) {
        found.add((ScalableView) parent.getChildAt(i));
      }
    }
    return found;
  }

  /**
   * Taps at the view's centre, with down and up 5 ms apart.
   */
  private static void tap(View v) {
    long t = SystemClock.uptimeMillis();
    float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, x, y, 0));
  }

  /**
   * Pointer 0 stays fixed at (100, 100) and pointer 1 goes to (x1, y1) with id 1. Both coordinates
   * share the one time t, so event times do not move.
   */
  private static MotionEvent pointers(long t, int action, float x1, float y1) {
    MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
    props[1].id = 1;
    MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
    coords[0].x = 100;
    coords[0].y = 100;
    coords[1].x = x1;
    coords[1].y = y1;
    // After the two arrays come meta state, button state, x and y precision 1, device id, edge
    // flags, source and flags, all set to 0 except the two precisions.
    return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  /**
   * Writes a 300 x 200 PNG and starts the editor straight from an intent with EXTRA_PHOTO_PATH,
   * instead of going through EditPhotoActivity.start as the fixture does.
   */
  private ActivityController<EditPhotoActivity> open() throws Exception {
    File photo = tmp.newFile("photo.png");
    ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPhotoActivity.class)
        .putExtra("EXTRA_PHOTO_PATH", photo.getPath());
    ActivityController<EditPhotoActivity> controller =
        Robolectric.buildActivity(EditPhotoActivity.class, intent).setup();
    idle();
    return controller;
  }

  /** A pinch zooms at most to 2x and turns the photo; text stops at 512 characters; exit asks, then drops the edit. */
  @Test
  public void pinchTextLimitAndExit() throws Exception {
    ActivityController<EditPhotoActivity> controller = open();
    EditPhotoActivity activity = controller.get();
    CropContext crop = (CropContext) CacheStorage.get("CACHE_EDIT_SDK_CONTROLLER");
    View preview = activity.findViewById(R.id.edit_preview_view);
    long t = SystemClock.uptimeMillis();
    preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
    // The pointer index 1 is shifted into the action bits, which marks the second finger as the
    // one going down.
    preview.dispatchTouchEvent(pointers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 100));
    // three times as far apart and a quarter turn
    preview.dispatchTouchEvent(pointers(t, MotionEvent.ACTION_MOVE, 100, -200));
    preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
    // The fingers start 100 px apart, (100,100) to (200,100), and end 300 px apart, (100,100) to
    // (100,-200), which is a threefold spread. The expected scaleX of 200 is what the 2x cap
    // gives.
    assertEquals(200, crop.project.trackAssets[0].assetTransform.scaleX, 1e-3);
    // The second finger's offset turns from (100, 0) to (0, -300), a quarter turn
    // counter-clockwise on a screen whose y axis points down, hence -90.
    assertEquals(-90, crop.project.trackAssets[0].assetTransform.rotate, 1e-3);

    activity.findViewById(R.id.edit_tools_bar_text).performClick();
    idle();
    EditText input = activity.findViewById(R.id.edit_text_input_view);
    // new char[513] is all '\0', so the replace yields 513 'a's. The field keeps only 512 of them.
    input.setText(new String(new char[513]).replace('\0', 'a'));
    assertEquals(512, input.length());
    // An append at the limit is refused, and the limit toast appears.
    input.append("b");
    assertEquals(512, input.length());
    assertEquals(activity.getString(R.string.toast_edit_input_word_limit), ShadowToast.getTextOfLatestToast());
    activity.findViewById(R.id.edit_text_close).performClick();
    idle();

    ((TopBarView) activity.findViewById(R.id.edit_top_bar_view)).getStartView().performClick();
    // Confirms the exit dialog. The editor must then be finishing, release the CropContext and
    // remove it from the cache.
    EditVideoActivityTest.clickButton(ShadowDialog.getLatestDialog(), activity.getString(R.string.dialog_confirm_text_btn));
    assertTrue(activity.isFinishing());
    assertTrue(crop.released);
    assertNull(CacheStorage.get("CACHE_EDIT_SDK_CONTROLLER"));
    controller.pause().stop().destroy();
  }

  /** Stickers picked, focused and deleted in the panel, texts typed in, Next composes them and goes on as a video. */
  @Test
  public void stickersAndTextGoIntoTheComposerAndOnAsAVideo() throws Exception {
    ActivityController<EditPhotoActivity> controller = open();
    EditPhotoActivity activity = controller.get();
    CropContext crop = (CropContext) CacheStorage.get("CACHE_EDIT_SDK_CONTROLLER");
    ViewGroup canvas = activity.findViewById(R.id.edit_preview_view);

    // Sticker panel: two picks (what a tap publishes once its GIF is saved), focus moves, a delete drops one.
    activity.findViewById(R.id.edit_tools_bar_sticker).performClick();
    idle();
    for (int i = 0; i < 2; i++) {
      // Stickers s0 and s1 point to the stub GIF on the server. The last argument differs for
      // each, 100 and 101.
      StickerModel sticker = new StickerModel("s" + i, server.baseUrl() + "media/dance.gif", 1500, 64, 64, 100 + i);
      Files.copy(new File("stubs/server/media/dance.gif").toPath(),
          new File(AppStorageDirs.getStickerDir(), sticker.id + sticker.name + ".gif").toPath());
      EventPublish.publish("EVENT_STICKER_NEW_STICKER_ADD", sticker);
    }
    List<ScalableView> picked = overlays(activity.findViewById(R.id.sticker_fragment_selected_sticker_container));
    assertEquals(2, picked.size());
    tap(picked.get(0));
    tap(picked.get(1));
    // After the second tap, focus has moved to the second sticker and left the first.
    assertTrue(picked.get(1).isFocused());
    assertFalse(picked.get(0).isFocused());
    // Deleting s0 leaves only s1, and the tick then places s1 on the canvas.
    picked.get(0).deleteButton.performClick();
    assertEquals(1, overlays(activity.findViewById(R.id.sticker_fragment_selected_sticker_container)).size());
    ((TopBarView) activity.findViewById(R.id.sticker_top_bar_view)).getEndView().performClick();
    idle();
    List<ScalableView> onCanvas = overlays(canvas);
    assertEquals(1, onCanvas.size());
    StickerModel placed = (StickerModel) onCanvas.get(0).getModel();
    assertEquals("s1", placed.id);
    long t = SystemClock.uptimeMillis();
    onCanvas.get(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
    onCanvas.get(0).dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_MOVE, 40, 30, 0));
    onCanvas.get(0).dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 40, 30, 0));
    // The drag from (10, 10) to (40, 30) gives an offset of 40 - 10 = 30 across and 30 - 10 = 20
    // down.
    assertEquals(30, placed.getOffset()[0]);
    assertEquals(20, placed.getOffset()[1]);

    // Text panel: each typed text is saved as an overlay; a double tap edits that one only.
    for (String text : new String[] {"Hello", "World"}) {
      activity.findViewById(R.id.edit_tools_bar_text).performClick();
      idle();
      ((EditText) activity.findViewById(R.id.edit_text_input_view)).setText(text);
      activity.findViewById(R.id.edit_text_save).performClick();
      idle();
    }
    // The canvas overlays are in the order sticker, "Hello", "World", so index 2 is "World". The
    // two taps make a double tap.
    ScalableView world = overlays(canvas).get(2);
    tap(world);
    tap(world);
    idle();
    EditText input = activity.findViewById(R.id.edit_text_input_view);
    assertEquals("World", input.getText().toString());
    input.setText("World!");
    activity.findViewById(R.id.edit_text_save).performClick();
    idle();
    onCanvas = overlays(canvas);
    // Still three overlays: the edit changed "World" in place and did not add a fourth.
    assertEquals(3, onCanvas.size());
    assertEquals("Hello", ((TextModel) onCanvas.get(1).getModel()).text);
    assertEquals("World!", ((TextModel) onCanvas.get(2).getModel()).text);

    // Next: both overlays are in the project, and the upload screen opens for a video.
    ((TopBarView) activity.findViewById(R.id.edit_top_bar_view)).getEndView().performClick();
    // Polls for up to 100 idle rounds, each about 100 ms, until composing finishes and the upload
    // screen starts.
    Intent upload = null;
    for (int i = 0; i < 100 && upload == null; i++) {
      idle();
      upload = shadowOf(activity).getNextStartedActivity();
    }
    assertNotNull(upload);
    assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
    // The default of true makes a missing extra fail this check as well.
    assertFalse(upload.getBooleanExtra("KEY_PHOTO_FLAG", true));
    // One sticker and two texts make three sub-assets.
    assertEquals(3, crop.project.animatedSubAssets.length);
    controller.pause().stop().destroy();
  }

  /** A 200 x 200 sticker at the top left of a frame that sits 300 px down the screen. */
  private static ScalableView sticker(StickerModel model) {
    // Builds a screen whose inner frame has a 300 px top margin. A 200 x 200 focused overlay sits
    // at the frame's top left, and an idle lays them out.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    FrameLayout screen = new FrameLayout(activity);
    FrameLayout frame = new FrameLayout(activity);
    FrameLayout.LayoutParams below = new FrameLayout.LayoutParams(-1, -1);
    below.topMargin = 300;
    screen.addView(frame, below);
    activity.setContentView(screen);
    ScalableView view = new ScalableView(activity);
    view.setModel(model);
    view.setFocus(true);
    frame.addView(view, new FrameLayout.LayoutParams(200, 200));
    shadowOf(Looper.getMainLooper()).idle();
    return view;
  }

  /** Dragging the scale handle twice as far from the sticker's centre doubles it. */
  @Test
  public void scaleHandleOnAFrameBelowTheScreenTop() {
    StickerModel model = new StickerModel("s", "", 0, 64, 64, 0);
    ScalableView view = sticker(model);
    int[] frame = new int[2];
    ((View) view.getParent()).getLocationOnScreen(frame);
    long t = SystemClock.uptimeMillis();
    // The overlay's centre is at (100, 100) within the frame. The press at (190, 190) is 90√2 px
    // from it and the move to (280, 280) is 180√2 px, twice as far, hence a scale of 2. Both are
    // raw screen points that include the frame's 300 px drop.
    view.scaleButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, frame[0] + 190, frame[1] + 190, 0));
    view.scaleButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, frame[0] + 280, frame[1] + 280, 0));
    assertEquals(2, model.getScale(), 1e-3);
  }

  /** Two fingers turn a sticker a quarter turn; held still for one more move, it stays turned. */
  @Test
  public void twoFingerTurnStaysWhenTheFingersRest() {
    StickerModel model = new StickerModel("s", "", 0, 64, 64, 0);
    ViewGroup frame = (ViewGroup) sticker(model).getParent();
    // pointers() leaves the first pointer's id unset, so the frame passes events on whole
    frame.setMotionEventSplittingEnabled(false);
    long t = SystemClock.uptimeMillis();
    // The first finger is at (100, 100). The second finger's offset turns from (50, 0) to (0, 50),
    // which is +90° with y pointing down.
    frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
    frame.dispatchTouchEvent(pointers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 100));
    frame.dispatchTouchEvent(pointers(t, MotionEvent.ACTION_MOVE, 100, 150));
    // A repeated move with nothing changed must leave the angle as it was.
    frame.dispatchTouchEvent(pointers(t, MotionEvent.ACTION_MOVE, 100, 150));
    assertEquals(90, model.getRotation(), 1e-3);
  }
}
