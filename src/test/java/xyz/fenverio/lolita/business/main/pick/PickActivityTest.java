/*
 * Tests the media picker against a fake MediaStore provider registered under the media authority.
 * The provider keeps inserted rows in memory and answers queries by exact uri, and each row points
 * at a real file copied from the stub server's media folder into a temporary directory. Tests
 * build the pick, chat-pick or home screen through open, which remembers the controller so
 * teardown can destroy it. They drive the album, video and library tabs, the folder navigator,
 * transcoding of large videos, and returning a chosen photo to a chat. The provider's static lists
 * and the pick_photo_cache storage are cleared before each test so rows from one test never reach
 * another.
 */
package xyz.fenverio.lolita.business.main.pick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.android.widget.support.topbarview.TopBarView;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.EditPhotoActivity;
import xyz.fenverio.lolita.business.edit.video.EditVideoActivity;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.framework.net.ApiFactory;

/** The pick screen over the device's media (rows in a MediaStore provider, real files). */
@RunWith(RobolectricTestRunner.class)
public class PickActivityTest {
  /** The device's MediaStore: rows inserted through the ContentResolver, answered by uri. */
  public static class Media extends ContentProvider {
    /**
     * Parallel lists: entry i of each describes the same inserted row. They are static so the test
     * and the provider instance Robolectric creates share them.
     */
    static final List<Uri> URIS = new ArrayList<>();
    static final List<ContentValues> ROWS = new ArrayList<>();

    @Override public boolean onCreate() { return true; }
    /**
     * Selection, arguments and sort order are ignored: every row inserted under exactly this uri
     * comes back in insertion order. Each requested column is read from the row's values, and a
     * column the row lacks yields null.
     */
    @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
      MatrixCursor cursor = new MatrixCursor(columns);
      for (int i = 0; i < ROWS.size(); i++) {
        if (URIS.get(i).equals(uri)) {
          Object[] row = new Object[columns.length];
          for (int c = 0; c < columns.length; c++) row[c] = ROWS.get(i).get(columns[c]);
          cursor.addRow(row);
        }
      }
      return cursor;
    }
    @Override public Uri insert(Uri uri, ContentValues values) {
      URIS.add(uri);
      ROWS.add(values);
      // The new id equals the row count after the add, so ids start at 1 and rise by one per
      // insert across the image and video uris alike.
      return ContentUris.withAppendedId(uri, ROWS.size());
    }
    @Override public String getType(Uri uri) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  MemesServer server;
  /**
   * Only the controller from the latest open call; tearDown destroys that one.
   */
  ActivityController<?> controller;

  <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
    ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
    controller = c;
    return c.get();
  }

  @Before
  public void setUp() throws Exception {
    Media.URIS.clear();
    Media.ROWS.clear();
    // MediaStore's uris use the media authority, so the app's ContentResolver queries reach this
    // provider.
    Robolectric.setupContentProvider(Media.class, "media");
    StorageManager.getStorage("pick_photo_cache").clear();
    server = new MemesServer(0, new File("stubs/server")).start();
    StorageManager.getDefault().putString(ApiFactory.KEY_HOST, server.baseUrl());
  }

  @After
  public void tearDown() {
    if (controller != null) {
      controller.pause().stop().destroy();
    }
    server.stop();
  }

  static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** A real file copied from the server's media into folder, inserted as a MediaStore row. */
  String media(Uri uri, String folder, String name, String source, long modified, long duration,
      int w, int h) throws Exception {
    // Copies the source file to tmp/folder/name and inserts a row with its path, byte size, name,
    // pixel size and modified time, always with MIME type image/png. Files.copy fails on an
    // existing target, so names must differ within one folder, while the same name in another
    // folder is fine. mkdirs returning false for an existing folder is harmless.
    File dir = new File(tmp.getRoot(), folder);
    dir.mkdirs();
    File file = new File(dir, name);
    Files.copy(new File("stubs/server/media/" + source).toPath(), file.toPath());
    ContentValues v = new ContentValues();
    v.put(MediaStore.MediaColumns.DATA, file.getPath());
    v.put(MediaStore.MediaColumns.SIZE, file.length());
    v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
    v.put(MediaStore.MediaColumns.WIDTH, w);
    v.put(MediaStore.MediaColumns.HEIGHT, h);
    v.put(MediaStore.MediaColumns.DATE_MODIFIED, modified);
    v.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
    // For videos the row also gets a duration, and the file's duration, width and height are
    // registered with ShadowMediaMetadataRetriever so a retriever opened on that path reports
    // them.
    if (duration > 0) {
      v.put(MediaStore.Video.VideoColumns.DURATION, duration);
      ShadowMediaMetadataRetriever.addMetadata(file.getPath(),
          MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
      ShadowMediaMetadataRetriever.addMetadata(file.getPath(),
          MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(w));
      ShadowMediaMetadataRetriever.addMetadata(file.getPath(),
          MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(h));
    }
    RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v);
    return file.getPath();
  }

  static String title(PickActivity activity) {
    // Takes the top bar's center view as a ViewGroup whose child 0 is the title TextView.
    View center = ((TopBarView) activity.findViewById(R.id.pick_top_bar_view)).getCenterView();
    return ((TextView) ((android.view.ViewGroup) center).getChildAt(0)).getText().toString();
  }

  static RecyclerView.ViewHolder item(RecyclerView list, int position) {
    // Lays the list out 4000 pixels tall so that more rows are bound; a position still outside
    // that frame returns null.
    list.measure(0, 0);
    list.layout(0, 0, 480, 4000);
    return list.findViewHolderForAdapterPosition(position);
  }

  @Test
  public void albumTabGroupsPhotosByFolderTheNavigatorSwitchesAndATapEditsThePhoto()
      throws Exception {
    Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    // Modified times 100, 300 and 200. Newest first within Memes, position 0 is b.png (300) and
    // position 1 is c.png (200), which is why tapping position 1 must edit memeOld.
    media(images, "Camera", "a.png", "cat.png", 100, 0, 48, 48);
    String newest = media(images, "Memes", "b.png", "bob.png", 300, 0, 48, 48);
    String memeOld = media(images, "Memes", "c.png", "ann.png", 200, 0, 48, 48);
    PickActivity activity = open(PickActivity.class, null);
    // The picker opens on the video tab, titled All videos.
    await(() -> "All videos".equals(title(activity)));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.pick_bottom_video_indicator).getVisibility());

    activity.findViewById(R.id.pick_bottom_album_btn).performClick();
    RecyclerView grid = activity.findViewById(R.id.album_photo_recyclerview);
    // All photos lists all 3 images, and the video fragment stays added but hidden.
    await(() -> grid.getAdapter().getItemCount() == 3);
    assertEquals("All photos", title(activity));
    assertEquals(View.GONE, activity.findViewById(R.id.album_load_progress).getVisibility());
    assertTrue(activity.getSupportFragmentManager().findFragmentByTag("VIDEO").isHidden());

    TopBarView bar = activity.findViewById(R.id.pick_top_bar_view);
    bar.getCenterView().performClick();
    RecyclerView nav = activity.findViewById(R.id.pick_navigator_list);
    // Three entries are expected: all photos plus the Camera and Memes folders. The loop finds
    // Memes by its label, so it does not depend on entry order.
    assertEquals(3, nav.getAdapter().getItemCount());
    RecyclerView.ViewHolder memes = null;
    for (int i = 0; i < 3; i++) {
      RecyclerView.ViewHolder h = item(nav, i);
      if ("Memes".equals(((TextView) h.itemView.findViewById(R.id.pick_navigator_item_name)).getText())) {
        memes = h;
      }
    }
    memes.itemView.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Choosing a folder removes the navigator fragment and filters the grid from 3 photos to 2.
    assertNull(activity.getSupportFragmentManager().findFragmentByTag("navigator_fragment"));
    assertEquals("Memes", title(activity));
    assertEquals(2, grid.getAdapter().getItemCount());

    item(grid, 1).itemView.performClick();
    await(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent edit = shadowOf(activity).getNextStartedActivity();
    assertEquals(EditPhotoActivity.class.getName(), edit.getComponent().getClassName());
    assertEquals(memeOld, edit.getStringExtra("EXTRA_PHOTO_PATH"));

    // With the navigator open, the first back closes only the navigator, and the second back
    // finishes the activity.
    bar.getCenterView().performClick();
    bar.getStartView().performClick();
    assertNull(activity.getSupportFragmentManager().findFragmentByTag("navigator_fragment"));
    assertTrue(!activity.isFinishing());
    bar.getStartView().performClick();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void videoTabRefusesOutOfRangeOpensSmallVideosAndTranscodesLargeOnesOnce() throws Exception {
    Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    // Durations are in ms: 10000 (10 s at 640x360), 400000 (400 s, over the 5 minute limit), and
    // three 20 s clips at 1920x1080. Modified times 300 down to 10 keep grid positions 0 to 4 in
    // the order of these lines.
    String small = media(videos, "Movies", "small.mp4", "clip.mp4", 300, 10000, 640, 360);
    media(videos, "Movies", "long.mp4", "clip.mp4", 200, 400000, 640, 360);
    media(videos, "Movies", "big.mp4", "clip.mp4", 100, 20000, 1920, 1080);
    media(videos, "Other", "big.mp4", "clip.mp4", 50, 20000, 1920, 1080);
    media(videos, "Other", "huge.mp4", "clip.mp4", 10, 20000, 1920, 1080);
    // A static decoder config on CropContext is set for this test and reset to null at its end.
    EditorSdk2.AndroidDecoderConfig decoder = new EditorSdk2.AndroidDecoderConfig();
    decoder.cvdType = 1;
    CropContext.androidDecoderConfig = decoder;
    PickActivity activity = open(PickActivity.class, null);
    RecyclerView grid = activity.findViewById(R.id.video_recyclerview);
    await(() -> grid.getAdapter().getItemCount() == 5);
    // 10000 ms is shown as 0:10.
    assertEquals("0:10", ((TextView) item(grid, 0).itemView.findViewById(R.id.video_recycler_duration)).getText());

    // Position 1 is the 400 s clip: it is refused with a toast and nothing starts.
    item(grid, 1).itemView.performClick();
    assertEquals("Pick a video between 3 seconds and 5 minutes", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(activity).getNextStartedActivity());

    // The 640x360 clip opens the editor with its own path, untranscoded.
    item(grid, 0).itemView.performClick();
    await(() -> shadowOf(activity).peekNextStartedActivity() != null);
    assertEquals(small, shadowOf(activity).getNextStartedActivity().getStringExtra("EXTRA_VIDEO_PATH"));

    // The first 1080p clip is transcoded to a file whose name carries a fixed prefix and ends with
    // the source name.
    item(grid, 2).itemView.performClick();
    await(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent edit = shadowOf(activity).getNextStartedActivity();
    assertEquals(EditVideoActivity.class.getName(), edit.getComponent().getClassName());
    File done = new File(edit.getStringExtra("EXTRA_VIDEO_PATH"));
    assertTrue(done.getName().startsWith("finish_ex_trans_codec_") && done.getName().endsWith("_big.mp4"));
    assertTrue(done.isFile());
    // The export is dated back 100 s, so a later reuse can be told apart from a rewrite by its
    // unchanged time.
    long made = done.lastModified();
    done.setLastModified(made - 100000);

    // Another video of the same name, in another folder, gets its own export; the same one again reuses it.
    item(grid, 3).itemView.performClick();
    await(() -> shadowOf(activity).peekNextStartedActivity() != null);
    assertNotEquals(done.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("EXTRA_VIDEO_PATH"));
    // Tapping the same source again returns the same path, and its modified time is still made -
    // 100000, so the file was not rewritten.
    item(grid, 2).itemView.performClick();
    await(() -> shadowOf(activity).peekNextStartedActivity() != null);
    assertEquals(done.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("EXTRA_VIDEO_PATH"));
    assertEquals(made - 100000, done.lastModified());

    // The transcode dialog is tagged transCodec in the video fragment's child manager; pending
    // transactions run first so the dialog can be found and dismissed mid-export.
    item(grid, 4).itemView.performClick();
    android.support.v4.app.FragmentManager fm =
        activity.getSupportFragmentManager().findFragmentByTag("VIDEO").getChildFragmentManager();
    fm.executePendingTransactions();
    ((android.support.v4.app.DialogFragment) fm.findFragmentByTag("transCodec")).dismiss();
    // After the cancel no editor starts, and the partial export ending in _huge.mp4 is removed
    // from the export folder.
    Thread.sleep(500);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shadowOf(activity).getNextStartedActivity());
    FilenameFilter huge = (dir, name) -> name.endsWith("_huge.mp4");
    await(() -> done.getParentFile().list(huge).length == 0);
    assertEquals(0, done.getParentFile().list(huge).length);
    CropContext.androidDecoderConfig = null;
  }

  @Test
  public void libraryTabPagesTheServersPhotosAndATapSavesOneForTheEditor() throws Exception {
    PickActivity activity = open(PickActivity.class, null);
    activity.findViewById(R.id.pick_bottom_library_btn).performClick();
    RecyclerView grid = activity.findViewById(R.id.library_photo_recyclerview);
    // The first library page holds 30 server photos under the Memes title, with the progress view
    // INVISIBLE once it has loaded.
    await(() -> grid.getAdapter().getItemCount() == 30);
    assertEquals("Memes", title(activity));
    assertEquals(View.INVISIBLE, activity.findViewById(R.id.library_load_progress).getVisibility());

    // A 300 pixel grid lets the scroll reach the end and load the next page, 30 + 5 = 35. A second
    // scroll past the end leaves 35, so paging stops when the server has no more.
    grid.layout(0, 0, 480, 300);
    grid.scrollBy(0, 2000);
    grid.smoothScrollBy(0, 10);
    await(() -> grid.getAdapter().getItemCount() == 35);
    assertEquals(35, grid.getAdapter().getItemCount());
    grid.scrollBy(0, 2000);
    grid.smoothScrollBy(0, 10);
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(35, grid.getAdapter().getItemCount());

    // A tap saves the server photo to a non-empty file in a folder named library, then opens the
    // photo editor with that path.
    item(grid, 0).itemView.performClick();
    await(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent edit = shadowOf(activity).getNextStartedActivity();
    assertEquals(EditPhotoActivity.class.getName(), edit.getComponent().getClassName());
    File saved = new File(edit.getStringExtra("EXTRA_PHOTO_PATH"));
    assertEquals("library", saved.getParentFile().getName());
    assertTrue(saved.length() > 0);
  }

  @Test
  public void libraryOfflineShowsTheErrorViewAndRetryLoads() throws Exception {
    // The port is kept so the server can be restarted on it, keeping the host stored in setUp
    // valid.
    int port = Uri.parse(server.baseUrl()).getPort();
    server.stop();
    PickActivity activity = open(PickActivity.class, null);
    activity.findViewById(R.id.pick_bottom_library_btn).performClick();
    View error = activity.findViewById(R.id.library_load_error);
    await(() -> error.getVisibility() == View.VISIBLE);
    assertEquals(View.VISIBLE, error.getVisibility());

    server = new MemesServer(port, new File("stubs/server")).start();
    error.findViewById(R.id.network_error_retry_btn).performClick();
    RecyclerView grid = activity.findViewById(R.id.library_photo_recyclerview);
    await(() -> grid.getAdapter().getItemCount() == 30);
    assertEquals(30, grid.getAdapter().getItemCount());
    assertEquals(View.INVISIBLE, error.getVisibility());
  }

  @Test
  public void pickForAChatSelectsOnePhotoAndSendReturnsItAndItsCompressedCopy() throws Exception {
    Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    // Two album photos, with a.png newer (200) at position 0. Tapping position 1 after position 0
    // keeps one photo selected, and the one returned is still a.png.
    String first = media(images, "Camera", "a.png", "cat_meme.png", 200, 0, 48, 48);
    media(images, "Camera", "b.png", "bob.png", 100, 0, 48, 48);
    // The tab extra opens the chat picker straight on the album tab.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickChatActivity.class)
        .putExtra(PickChatActivity.PICKED_TAB_KEY, "ALBUM");
    PickChatActivity activity = open(PickChatActivity.class, intent);
    RecyclerView grid = activity.findViewById(R.id.album_photo_recyclerview);
    await(() -> grid.getAdapter().getItemCount() == 2);
    // The send button is child 0 of the top bar's end view and starts disabled.
    View send = ((android.view.ViewGroup) ((TopBarView) activity.findViewById(R.id.pick_top_bar_view))
        .getEndView()).getChildAt(0);
    assertTrue(!send.isEnabled());

    item(grid, 0).itemView.performClick();
    item(grid, 1).itemView.performClick();
    assertEquals(1, activity.topBarPresenter.mSelectedChatPhoto.size());
    send = ((android.view.ViewGroup) ((TopBarView) activity.findViewById(R.id.pick_top_bar_view))
        .getEndView()).getChildAt(0);
    assertTrue(send.isEnabled());
    TopBarView bar = activity.findViewById(R.id.pick_top_bar_view);
    // The end view must sit at the bar's right edge and not overlap the back arrow, or the touch
    // below could hit the wrong view.
    assertEquals(bar.getWidth(), bar.getEndView().getRight()); // at the end, clear of the back arrow
    assertTrue(bar.getEndView().getLeft() >= bar.getStartView().getRight());
    // A real touch at the button's center, not performClick, so the button must be placed where a
    // finger reaches it. The result carries the original path and a compressed copy that exists on
    // disk.
    tap(activity, send);
    await(activity::isFinishing);
    Intent result = shadowOf(activity).getResultIntent();
    assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals(first, result.getStringExtra("SELECTED_PHOTO_PATH"));
    assertTrue(new File(result.getStringExtra("SELECTED_COMPRESSED_PHOTO_PATH")).isFile());
  }

  /** A finger's tap on the middle of where the view shows in its window. */
  static void tap(android.app.Activity activity, View view) {
    // Centers the touch on the view's window position: a view at (400, 10) sized 80x40 gives x =
    // 440, y = 30.
    int[] at = new int[2];
    view.getLocationInWindow(at);
    float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
    // DOWN then UP go to the decor view so normal hit testing picks the target; the idle
    // afterwards runs click work posted by the touch.
    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
      activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void theHomeCreateButtonAsksForStorageAndOpensThePickerOnlyWhenGranted() {
    // Opened through open so tearDown destroys it.
    HomeActivity home = open(HomeActivity.class, null);
    View create = home.findViewById(R.id.home_activity_switch_tab_create);
    create.performClick();
    ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
    assertTrue(List.of(asked.requestedPermissions).contains("android.permission.READ_EXTERNAL_STORAGE"));
    // Denying both storage permissions shows a dialog and starts the system permission-request
    // action, exactly one activity and no picker.
    home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
        new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
    assertNull(shadowOf(home).getNextStartedActivity());

    // Once granted, the same tap opens the picker directly without asking.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
    create.performClick();
    assertEquals(PickActivity.class.getName(),
        shadowOf(home).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void anEmptyAlbumShowsNoPhotosAndOnlyTheAllPhotosEntry() throws Exception {
    // No rows are inserted, so the album finds nothing; the progress view going GONE marks the end
    // of the load.
    PickActivity activity = open(PickActivity.class, null);
    activity.findViewById(R.id.pick_bottom_album_btn).performClick();
    View progress = activity.findViewById(R.id.album_load_progress);
    await(() -> progress.getVisibility() == View.GONE);
    assertEquals("All photos", title(activity));
    assertEquals(0, ((RecyclerView) activity.findViewById(R.id.album_photo_recyclerview)).getAdapter().getItemCount());
    ((TopBarView) activity.findViewById(R.id.pick_top_bar_view)).getCenterView().performClick();
    RecyclerView nav = activity.findViewById(R.id.pick_navigator_list);
    // The navigator still lists one entry, all photos, with a count of 0.
    assertEquals(1, nav.getAdapter().getItemCount());
    assertEquals("0", ((TextView) item(nav, 0).itemView.findViewById(R.id.pick_navigator_item_count)).getText());
  }

  @Test
  public void aPhotoRowWithoutAFilePathDoesNotHideTheLaterPhotos() throws Exception {
    Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    // A row with only a name and MIME type is inserted before a real photo; the grid count of 1
    // shows the pathless row is left out and the later photo is kept.
    ContentValues noPath = new ContentValues();
    noPath.put(MediaStore.MediaColumns.DISPLAY_NAME, "gone.png");
    noPath.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
    RuntimeEnvironment.getApplication().getContentResolver().insert(images, noPath);
    media(images, "Camera", "a.png", "cat.png", 100, 0, 48, 48);
    PickActivity activity = open(PickActivity.class, null);
    activity.findViewById(R.id.pick_bottom_album_btn).performClick();
    View progress = activity.findViewById(R.id.album_load_progress);
    await(() -> progress.getVisibility() == View.GONE);
    assertEquals(1, ((RecyclerView) activity.findViewById(R.id.album_photo_recyclerview)).getAdapter().getItemCount());
  }
}
