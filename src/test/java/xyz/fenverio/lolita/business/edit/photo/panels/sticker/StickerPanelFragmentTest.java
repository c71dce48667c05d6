/*
 * Robolectric tests that run the sticker panel fragment inside a bare activity, with the storage
 * it reads seeded before it is added. The first test waits for the grid to fill from the rule's
 * test server. It then publishes sticker-add events on the event bus, checks the selected
 * container and the toast, and catches the confirm event that the top bar's end view sends. The
 * second test takes the panel's own presenter by reflection, feeds it two adds with the same id,
 * and deletes one of the two views.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.xuhao.android.lib.event.EventPublish;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.kwai.android.widget.support.topbarview.TopBarView;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.model.StickerModel;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.presenter.StickerSelectedPresenter;
import xyz.fenverio.lolita.business.edit.photo.view.ScalableView;
import xyz.fenverio.lolita.memes.ServerRule;

/** The tab's grid comes from the server; picked stickers stop at five with the canvas's, the tick hands them on. */
@RunWith(RobolectricTestRunner.class)
public class StickerPanelFragmentTest {
  @Rule public final ServerRule app = new ServerRule();

  @Test
  public void gridFromServerAndPickedStickersStopAtTheLimit() throws Exception {
    // The tab list JSON is written before the fragment is created, so it is already in storage
    // when the panel reads its tabs. The grid count below expects tab 11, the first entry, to be
    // the one shown.
    StorageManager.getStorage("sticker").putString("sticker_sliding_tab_cache",
        "[{\"id\":11,\"name\":\"Hot\",\"keywords\":[\"dance\"]},{\"id\":12,\"name\":\"Cats\",\"keywords\":[\"cat\"]}]");
    CacheStorage.init();
    // Two stickers are counted as already on the canvas. Against the limit of five, only 3 more
    // picks fit, so the fourth add below must be refused with the limit toast.
    CacheStorage.put("CACHE_PREVIEW_TEXTURE_STICKER_COUNT", 2);
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    StickerPanelFragment fragment = new StickerPanelFragment();
    activity.getSupportFragmentManager().beginTransaction()
        .add(android.R.id.content, fragment).commitNow();
    RecyclerView grid = null;
    // Up to 50 rounds, each advancing the main looper clock 100 ms and sleeping 20 ms of real time
    // for the network threads. The view is looked up again each round because it may still be
    // null. The loop stops once the grid holds at least 4 items.
    for (int i = 0; i < 50 && (grid == null || grid.getAdapter().getItemCount() < 4); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
      Thread.sleep(20);
      grid = activity.findViewById(R.id.sticker_board_recycler_list);
    }
    // the search cell, then tab 11's three stickers
    assertEquals(4, grid.getAdapter().getItemCount());

    // what a tap publishes once the GIF is saved (Fresco's animated decode is native)
    for (int i = 0; i < 4; i++) {
      // The four adds carry ids s110 to s113. The fourth would make 2 + 4 = 6 stickers, one past
      // the limit.
      EventPublish.publish("EVENT_STICKER_NEW_STICKER_ADD",
          new StickerModel("s11" + i, app.server.baseUrl() + "media/dance.gif", 1000, 64, 64, i));
    }
    // Only the first three adds should have become views in the selected container.
    ViewGroup selected = activity.findViewById(R.id.sticker_fragment_selected_sticker_container);
    assertEquals(3, selected.getChildCount());
    assertEquals(activity.getString(R.string.toast_sticker_reached_limit), ShadowToast.getTextOfLatestToast());

    // A one-slot array, because the lambda can only capture effectively final locals but must hand
    // the payload back.
    Object[] confirmed = new Object[1];
    EventPublish.register("EVENT_STICKER_NEW_STICKER_ADD_CONFIRM", (tag, o) -> {
      confirmed[0] = o;
      return false;
    });
    ((TopBarView) activity.findViewById(R.id.sticker_top_bar_view)).getEndView().performClick();
    // The confirm payload is expected to be a list of exactly the three accepted stickers.
    assertEquals(3, ((List<?>) confirmed[0]).size());
  }

  @Test
  public void deletingOneOfTheSameStickerPickedTwiceKeepsTheOther() throws Exception {
    StorageManager.getStorage("sticker").putString("sticker_sliding_tab_cache",
        "[{\"id\":11,\"name\":\"Hot\",\"keywords\":[\"dance\"]}]");
    CacheStorage.init();
    // A zero canvas count keeps the sticker limit out of this test.
    CacheStorage.put("CACHE_PREVIEW_TEXTURE_STICKER_COUNT", 0);
    ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
    StickerPanelFragment fragment = new StickerPanelFragment();
    controller.get().getSupportFragmentManager().beginTransaction()
        .add(android.R.id.content, fragment).commitNow();
    // straight to this panel's presenter: a screen another test left open also hears the bus
    Field field = StickerPanelFragment.class.getDeclaredField("stickerSelectedPresenter");
    field.setAccessible(true);
    StickerSelectedPresenter presenter = (StickerSelectedPresenter) field.get(fragment);
    // Both models share id s110 and URL and differ only in the last argument, 1 against 2.
    StickerModel first = new StickerModel("s110", app.server.baseUrl() + "media/dance.gif", 1000, 64, 64, 1);
    presenter.onEvent("EVENT_STICKER_NEW_STICKER_ADD", first);
    presenter.onEvent("EVENT_STICKER_NEW_STICKER_ADD",
        new StickerModel("s110", app.server.baseUrl() + "media/dance.gif", 1000, 64, 64, 2));
    ViewGroup selected = controller.get().findViewById(R.id.sticker_fragment_selected_sticker_container);
    ((ScalableView) selected.getChildAt(1)).deleteButton.performClick();

    // Deleting the view at index 1 must leave only the first model in the list, so removal cannot
    // go by id alone.
    assertEquals(Collections.singletonList(first), presenter.mStickerModelList);
    // Tearing the activity down stops this screen from staying open into later tests, the case the
    // reflection above works around.
    controller.pause().stop().destroy();
  }
}
