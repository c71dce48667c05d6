/*
 * Robolectric tests that open the search activity with tab extras and read the adapter's items
 * once the rule's test server has answered. ids() pumps the main looper and sleeps until results
 * settle, and findEditText digs the text field out of the search top bar. The first test checks
 * the results for the opening keyword and then for a typed one. The second types a new keyword
 * while the opening search is still in flight and expects the typed keyword's results to win.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean.Giphy;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.adapter.StickerSearchViewAdapter;
import xyz.fenverio.lolita.memes.ServerRule;

/** The tab's keyword is searched on opening; typing another keyword searches again after the pause. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
  @Rule public final ServerRule app = new ServerRule();

  @Test
  public void keywordSearchFillsTheGridFromTheServer() throws Exception {
    // The tab's id, name and keyword list travel as extras. The keyword "dance" is expected to
    // bring back s110 to s112.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
        .putExtra("EXTRA_TAB_ID", 11).putExtra("EXTRA_TAB_NAME", "Hot")
        .putStringArrayListExtra("EXTRA_TAB_KEYWORDS", new ArrayList<>(Arrays.asList("dance")));
    SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    RecyclerView list = activity.findViewById(R.id.ic_edit_sticker_search_recycler_view);
    StickerSearchViewAdapter adapter = (StickerSearchViewAdapter) list.getAdapter();
    assertEquals(Arrays.asList("s110", "s111", "s112"), ids(adapter));

    // Typing starts a new search. ids() then advances the clock well past the pause before reading
    // the results.
    findEditText(activity.findViewById(R.id.edit_photo_sticker_search_top_bar)).setText("cute");
    assertEquals(Arrays.asList("s120", "s121", "s122"), ids(adapter));
    assertEquals(View.VISIBLE, list.getVisibility());
  }

  @Test
  public void keywordTypedWhileASearchIsOnItsWayIsSearchedAfterIt() throws Exception {
    // Only the keyword extra is given, so the activity opens without a tab id or name.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
        .putStringArrayListExtra("EXTRA_TAB_KEYWORDS", new ArrayList<>(Arrays.asList("dance")));
    SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    StickerSearchViewAdapter adapter = (StickerSearchViewAdapter)
        ((RecyclerView) activity.findViewById(R.id.ic_edit_sticker_search_recycler_view)).getAdapter();
    // the pause is over: the search for "dance" is sent, its reply not yet handled
    View progress = activity.findViewById(R.id.ic_edit_sticker_search_progress_bar);
    // Queued main-looper tasks run one at a time, up to 100, stopping the moment the progress bar
    // shows. Nothing after the send runs before the new text is typed.
    for (int i = 0; i < 100 && progress.getVisibility() != View.VISIBLE; i++) {
      shadowOf(Looper.getMainLooper()).runOneTask();
    }
    assertEquals(View.VISIBLE, progress.getVisibility());
    findEditText(activity.findViewById(R.id.edit_photo_sticker_search_top_bar)).setText("cute");
    List<String> cute = Arrays.asList("s120", "s121", "s122");
    List<String> shown = ids(adapter);
    // Up to five more polls, because ids() can return as soon as the older "dance" results appear,
    // before the "cute" reply has replaced them.
    for (int i = 0; i < 5 && !cute.equals(shown); i++) {
      shown = ids(adapter);
    }
    assertEquals(cute, shown);
  }

  /**
   * Each round advances the main looper clock 100 ms and sleeps 20 ms, then rebuilds the id list
   * from scratch so it is always the latest snapshot; a null item list counts as empty. It returns
   * at the first non-empty result from the seventh round on (i = 6), so at least 700 ms of looper
   * time. After 100 rounds it returns whatever it holds, possibly empty.
   */
  private List<String> ids(StickerSearchViewAdapter adapter) throws InterruptedException {
    List<String> ids = new ArrayList<>();
    for (int i = 0; i < 100; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
      Thread.sleep(20);
      List<Giphy> items = adapter.getInnerItemDataList();
      ids.clear();
      if (items != null) {
        for (Giphy g : items) {
          ids.add(g.getId());
        }
      }
      if (!ids.isEmpty() && i > 5) {
        break;
      }
    }
    return ids;
  }

  /**
   * Walks the view tree depth-first in child order and returns the first EditText, or null if
   * there is none.
   */
  private static EditText findEditText(View v) {
    if (v instanceof EditText) {
      return (EditText) v;
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        EditText e = findEditText(((ViewGroup) v).getChildAt(i));
        if (e != null) {
          return e;
        }
      }
    }
    return null;
  }
}
