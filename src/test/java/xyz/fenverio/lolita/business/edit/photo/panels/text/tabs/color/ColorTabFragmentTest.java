/*
 * A Robolectric test that puts an edit text, already white, into CacheStorage under the key the
 * color tab reads. It then adds the fragment, taps the third swatch, and checks that the text
 * takes that swatch's color and that the selection moves to it.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.widget.support.edittext.AutoResizeEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xyz.fenverio.lolita.business.R;

@RunWith(RobolectricTestRunner.class)
public class ColorTabFragmentTest {

  @Test
  public void tappingASwatchColoursTheTextBeingEdited() {
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    AutoResizeEditText editText = new AutoResizeEditText(activity);
    editText.setTextColor(Color.WHITE);
    CacheStorage.init();
    // The edit text is cached before the fragment is added, so it is there when the fragment first
    // looks it up.
    CacheStorage.put("CACHE_EDIT_TEXT_VIEW_INSTANCE", editText);

    ColorTabFragment fragment = new ColorTabFragment();
    activity.getSupportFragmentManager().beginTransaction()
        .add(android.R.id.content, fragment).commitNow();
    // Running the queued main-looper tasks lets the RecyclerView lay out its rows; until then
    // getChildAt returns null.
    shadowOf(Looper.getMainLooper()).idle();

    RecyclerView list = fragment.getView().findViewById(R.id.edit_text_color_recycler_view);
    // The first swatch is expected to start selected for text that is white.
    assertTrue(list.getChildAt(0).isSelected());
    list.getChildAt(2).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    // The ARGB value the third swatch is expected to carry, now applied to the edit text.
    assertEquals(0xFFE53935, editText.getCurrentTextColor());
    assertTrue(list.getChildAt(2).isSelected());
  }
}
