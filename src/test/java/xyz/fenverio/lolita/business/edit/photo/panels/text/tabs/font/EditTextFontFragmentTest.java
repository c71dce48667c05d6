/*
 * The test caches an edit text for the font tab and adds the fragment. It pumps the looper until
 * the list has rows, then taps the third cell and pumps until the edit text carries a font
 * position tag. The downloaded file must match the stub server's font byte for byte in length.
 * pump() advances the main looper clock and sleeps so background download threads can make
 * progress.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.widget.support.edittext.AutoResizeEditText;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.framework.storage.file.AppStorageDirs;
import xyz.fenverio.lolita.memes.ServerRule;

/** The font list comes from the server; tapping a font downloads it to the font dir and applies it. */
@RunWith(RobolectricTestRunner.class)
public class EditTextFontFragmentTest {
  @Rule public final ServerRule app = new ServerRule();

  @Test
  public void tappingAServerFontDownloadsAndAppliesIt() throws Exception {
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    AutoResizeEditText editText = new AutoResizeEditText(activity);
    CacheStorage.init();
    CacheStorage.put("CACHE_EDIT_TEXT_VIEW_INSTANCE", editText);
    EditTextFontFragment fragment = new EditTextFontFragment();
    activity.getSupportFragmentManager().beginTransaction()
        .add(android.R.id.content, fragment).commitNow();
    RecyclerView list = fragment.getView().findViewById(R.id.edit_text_font_recycler_view);
    // Polls up to 50 times and ends once two or more rows exist. The assertion below then needs
    // three: the default font plus at least two server fonts.
    for (int i = 0; i < 50 && list.getChildCount() < 2; i++) {
      pump();
    }
    // the default font first, then the server's fonts
    assertTrue(list.getChildCount() >= 3);

    // The cell at index 2 is expected to be saved as "2.ttf" and tagged "2" on the edit text.
    list.getChildAt(2).performClick();
    File font = new File(AppStorageDirs.getFontDir(), "2.ttf");
    // The tag being set marks the end of the download and apply, so the loop polls for it rather
    // than for the file.
    for (int i = 0; i < 50 && editText.getTag(R.id.edit_font_typeface_position_id) == null; i++) {
      pump();
    }
    assertEquals("2", editText.getTag(R.id.edit_font_typeface_position_id));
    // The stub path is relative to the test's working directory. An equal length shows the whole
    // served file was written.
    assertEquals(new File("stubs/server/media/bold.ttf").length(), font.length());
  }

  /**
   * Each call moves the main looper clock 100 ms and gives real threads 20 ms to run.
   */
  private static void pump() throws InterruptedException {
    shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    Thread.sleep(20);
  }
}
