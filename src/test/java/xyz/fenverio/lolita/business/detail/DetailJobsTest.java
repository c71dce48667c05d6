/*
 * Runs the detail screen in the real application against a local stub server that ServerRule
 * starts and that also provides login. Each test builds its Feed from the server's own JSON and
 * opens DetailActivity through its start method. It then acts on views and checks both the comment
 * adapter and the server state read back through find. Some tests change the server state, for
 * example by adding comments, before opening the screen. Asynchronous work is awaited with
 * waitFor.
 */
package xyz.fenverio.lolita.business.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.fenverio.lolita.memes.ServerRule.login;
import static xyz.fenverio.lolita.memes.ServerRule.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;

import java.io.File;

import memes.server.MemesServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.topbar.CommentAdapter;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.player.FeedPlayerManager;
import xyz.fenverio.lolita.memes.ServerRule;

/** The detail screen's jobs on the real application, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {
    /**
     * JUnit requires a rule field to be public. It gives each test its server and login state.
     */
    @Rule public final ServerRule app = new ServerRule();
    /**
     * Set by open or by a test that builds the screen itself, and torn down after each test.
     */
    private ActivityController<DetailActivity> controller;

    @After
    public void closeScreen() {
        // Stays null when a test fails before opening the screen. Pause, stop and destroy run in
        // lifecycle order.
        if (controller != null) controller.pause().stop().destroy();
        // FeedPlayerManager is a singleton whose player outlives the activity. Releasing it keeps
        // one test's playback out of the next test's isRunning and isPlaying checks.
        FeedPlayerManager.getInstance().releasePlayer();
    }

    private Feed feed(String id, String viewer) {
        // The Feed is built from the same JSON the server returns. viewer is null for a logged-out
        // view, and tests that log in pass that user's id.
        return new Gson().fromJson(app.server.feedJson(app.server.find("works", id), viewer, app.server.baseUrl()), Feed.class);
    }

    private DetailActivity open(Feed feed) {
        // Uses tab id -9997 and source "push". Robolectric only records the started intent, so the
        // next line picks it up and buildActivity runs it through setup and visible.
        DetailActivity.start(RuntimeEnvironment.getApplication(), -9997, feed, "push");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(DetailActivity.class, intent).setup().visible();
        return controller.get();
    }

    private static CommentAdapter adapter(DetailActivity activity) {
        // In the comment list the header is at adapter position 0, and comments start at position
        // 1, which is inner item index 0.
        return (CommentAdapter) ((RecyclerView) activity.findViewById(R.id.detail_recycler)).getAdapter();
    }

    @Test
    public void videoWorkPlaysInTheHeaderThroughThePlayer() throws Exception {
        DetailActivity activity = open(feed("5003", null));
        assertTrue(activity.findViewById(R.id.detail_header_item) instanceof KwaiPlayerView);
        // Playback starts asynchronously after the header binds, so the test waits for the shared
        // player before checking its photo id.
        waitFor(() -> FeedPlayerManager.getInstance().isRunning());
        assertEquals("5003", FeedPlayerManager.getInstance().getCurrentPhotoId());
        assertTrue(FeedPlayerManager.getInstance().isPlaying());
    }

    @Test
    public void gifWorkShowsItsImageWithAPlayControl() throws Exception {
        DetailActivity activity = open(feed("5002", null));
        assertNotNull(activity.findViewById(R.id.detail_header_item_img));
        assertNotNull(activity.findViewById(R.id.detail_header_play_ctl));
    }

    @Test
    public void commentsPageByCursorUntilNoMore() throws Exception {
        // Adds 30 comments on work 5001, authored by 1002 with timestamps 0 to 29, before the
        // screen opens so the first fetch already sees them.
        for (int i = 0; i < 30; i++) {
            JsonObject c = new Gson().fromJson("{\"photo_id\":\"5001\",\"author\":\"1002\",\"likes\":[]}", JsonObject.class);
            c.addProperty("id", "p" + i);
            c.addProperty("content", "c" + i);
            c.addProperty("timestamp", i);
            app.server.state.getAsJsonArray("comments").add(c);
        }
        DetailActivity activity = open(feed("5001", null));
        assertTrue(activity.findViewById(R.id.detail_header_item) instanceof KwaiImageView);
        CommentAdapter adapter = adapter(activity);
        // The total comes from the server's comment_count instead of a fixed number, so it counts
        // both the seeded comments and any comments already in the stub data.
        int total = Integer.parseInt(app.server.feedJson(app.server.find("works", "5001"), null, app.server.baseUrl())
                .getAsJsonObject("count").get("comment_count").getAsString());
        // The first page holds 20 comments.
        waitFor(() -> adapter.getInnerItemDataList().size() == 20);
        RecyclerView list = activity.findViewById(R.id.detail_recycler);
        // At most four rounds. Each one jumps far down and then makes a small smooth scroll so
        // that a scroll callback asks for the next page. It then waits until the list grows past
        // its earlier size.
        for (int round = 0; round < 4 && adapter.getInnerItemDataList().size() < total; round++) {
            list.scrollBy(0, 100000);
            list.smoothScrollBy(0, 10);
            int had = adapter.getInnerItemDataList().size();
            waitFor(() -> adapter.getInnerItemDataList().size() > had);
        }
        assertEquals(total, adapter.getInnerItemDataList().size());
        // Once every comment is loaded, the footer's first flag is false.
        assertFalse(adapter.getFooterDataList().get(0).first);
    }

    private static android.support.v4.app.DialogFragment dialog(DetailActivity activity, String tag) throws Exception {
        // Returns only after the fragment with this tag exists, so callers can look up its views
        // at once.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200)); // keyboard shown
        return (android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static int commentCount(DetailActivity activity) {
        // Reads the count the screen holds in its header data, which can differ from the server's
        // count.
        return adapter(activity).getHeaderDataList().get(0).getCount().commentCount;
    }

    @Test
    public void commentAddAndDeleteGoThroughTheLoginGate() throws Exception {
        DetailActivity activity = open(feed("5001", null));
        CommentAdapter adapter = adapter(activity);
        // Waits for the first comment load to finish before the click, so the click does not race
        // the load.
        waitFor(() -> !adapter.getFooterDataList().get(0).first);
        activity.findViewById(R.id.detail_edit_btn).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals("xyz.fenverio.lolita.business.login.LoginActivity", login.getComponent().getClassName());
        // While logged out, the edit button starts LoginActivity with page id 7 instead of opening
        // the input dialog.
        assertEquals(7, login.getIntExtra("EXTRA_PAGE_ID", 0));

        // Logs in on the same open screen, and the count is read only after the login.
        login("1001");
        int count = commentCount(activity);
        activity.findViewById(R.id.detail_edit_btn).performClick();
        CommentInputDialog input = (CommentInputDialog) dialog(activity, "keyboard_fragment");
        android.widget.EditText text = input.findViewById(R.id.detail_comment_input_edittext);
        text.setText("nice one");
        input.findViewById(R.id.detail_comment_input_send_btn).performClick();
        // A sent comment is expected at the top of the list, index 0, and the header count goes up
        // by one.
        waitFor(() -> !adapter.getInnerItemDataList().isEmpty()
                && "nice one".equals(adapter.getInnerItemDataList().get(0).content));
        assertEquals("nice one", adapter.getInnerItemDataList().get(0).content);
        assertEquals(count + 1, commentCount(activity));
        String id = adapter.getInnerItemDataList().get(0).commentId;
        assertNotNull(app.server.find("comments", id));

        // long-press the own comment: delete after the confirm dialog
        deleteFirstComment(activity);
        // Waits for both results of the delete: the comment is gone from the server and the header
        // count is back to its value before the add.
        waitFor(() -> app.server.find("comments", id) == null && commentCount(activity) == count);
        assertEquals(null, app.server.find("comments", id));
        assertEquals(count, commentCount(activity));
        assertFalse(id.equals(adapter.getInnerItemDataList().get(0).commentId));
    }

    /** Long-press the first comment, choose delete and confirm. */
    private static void deleteFirstComment(DetailActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.detail_recycler);
        // Position 1 is the first comment, right below the header at position 0. A long click on
        // it opens the menu dialog with this tag.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        CommentMenuDialog menu = (CommentMenuDialog) dialog(activity, "comment_item_long_click");
        menu.findViewById(R.id.detail_menu_delete).performClick();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // This walks the confirm dialog's view tree by child position: the content view's first
        // child, then its second child as the button row. The last button in that row is clicked
        // as the confirm.
        android.view.ViewGroup buttons = (android.view.ViewGroup)
                ((android.view.ViewGroup) confirm.findViewById(android.R.id.content)).getChildAt(0);
        buttons = (android.view.ViewGroup) buttons.getChildAt(1);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
    }

    @Test
    public void deletingWithAStaleZeroCountKeepsTheCountAtZero() throws Exception {
        // A comment by the logged-in user 1001, so the delete menu can be used on it. The test
        // expects it to be listed first.
        JsonObject own = new Gson().fromJson("{\"id\":\"own\",\"photo_id\":\"5001\",\"author\":\"1001\","
                + "\"content\":\"mine\",\"timestamp\":99,\"likes\":[]}", JsonObject.class);
        app.server.state.getAsJsonArray("comments").add(own);
        login("1001");
        Feed feed = feed("5001", "1001");
        // Starts the header count at 0 so that the decrement after the delete has nothing to take
        // from. The test expects the count to stay at 0.
        feed.getCount().commentCount = 0;
        DetailActivity activity = open(feed);
        CommentAdapter adapter = adapter(activity);
        waitFor(() -> !adapter.getInnerItemDataList().isEmpty());
        assertEquals("own", adapter.getInnerItemDataList().get(0).commentId);
        deleteFirstComment(activity);
        // Done when the list is empty or its top comment is no longer "own".
        waitFor(() -> adapter.getInnerItemDataList().isEmpty()
                || !"own".equals(adapter.getInnerItemDataList().get(0).commentId));
        assertFalse(!adapter.getInnerItemDataList().isEmpty()
                && "own".equals(adapter.getInnerItemDataList().get(0).commentId));
        assertEquals(null, app.server.find("comments", "own"));
        assertEquals(0, commentCount(activity));
    }

    @Test
    public void overlongCommentIsCutAt255WithAToastAndTheDraftIsKept() throws Exception {
        login("1001");
        DetailActivity activity = open(feed("5001", "1001"));
        activity.findViewById(R.id.detail_edit_btn).performClick();
        CommentInputDialog input = (CommentInputDialog) dialog(activity, "keyboard_fragment");
        android.widget.EditText text = input.findViewById(R.id.detail_comment_input_edittext);
        // Builds 300 'x' characters from a NUL-filled array. The input is capped at 255
        // characters, so appending one more character at the cap changes nothing and raises the
        // overflow toast.
        text.setText(new String(new char[300]).replace('\0', 'x'));
        assertEquals(255, text.length());
        text.append("y");
        assertEquals(255, text.length());
        assertEquals(activity.getString(R.string.toast_input_overflow_text),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Dismisses the dialog and idles so the fragment is removed. The same tag can then be
        // reopened, and the 255-character draft is expected to still be there.
        input.dismissAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.detail_edit_btn).performClick();
        input = (CommentInputDialog) dialog(activity, "keyboard_fragment");
        assertEquals(255, ((android.widget.EditText) input.findViewById(R.id.detail_comment_input_edittext)).length());
    }

    private static android.view.View header(DetailActivity activity, int id) {
        RecyclerView list = activity.findViewById(R.id.detail_recycler);
        // Returns null when the header holder is not laid out. open calls visible so that the
        // layout has run.
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    @Test
    public void likeAndUnlikeTheWorkAndAComment() throws Exception {
        login("1001");
        DetailActivity activity = open(feed("5002", "1001"));
        CommentAdapter adapter = adapter(activity);
        waitFor(() -> !adapter.getInnerItemDataList().isEmpty());
        // Work 5002 starts with one like in the stub data.
        android.widget.TextView likes = (android.widget.TextView) header(activity, R.id.detail_like_count);
        assertEquals("1", likes.getText().toString());
        header(activity, R.id.detail_like_iv).performClick();
        // The like count changes in the view at once, before the server has the like, which is why
        // only the server check waits.
        assertEquals("2", likes.getText().toString());
        waitFor(() -> app.server.find("works", "5002").getAsJsonArray("likes").size() == 2);
        // MemesServer.contains checks for the user id in the work's likes array.
        assertTrue(MemesServer.contains(app.server.find("works", "5002").getAsJsonArray("likes"), "1001"));
        header(activity, R.id.detail_like_iv).performClick();
        assertEquals("1", likes.getText().toString());
        waitFor(() -> app.server.find("works", "5002").getAsJsonArray("likes").size() == 1);
        assertFalse(MemesServer.contains(app.server.find("works", "5002").getAsJsonArray("likes"), "1001"));

        RecyclerView list = activity.findViewById(R.id.detail_recycler);
        String commentId = adapter.getInnerItemDataList().get(0).commentId;
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.detail_comment_like_iv).performClick();
        // The comment's liked flag is set in the adapter as soon as the click happens, while the
        // server update is awaited below.
        assertTrue(adapter.getInnerItemDataList().get(0).isLiked);
        waitFor(() -> MemesServer.contains(app.server.find("comments", commentId).getAsJsonArray("likes"), "1001"));
        assertTrue(MemesServer.contains(app.server.find("comments", commentId).getAsJsonArray("likes"), "1001"));
    }

    @Test
    public void theAuthorDeletesTheWorkAndTheCallerGetsTheDeleteFlag() throws Exception {
        login("1002");
        // A plain host activity starts the detail screen, so the result intent can be read from
        // the detail activity afterwards.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Passes 3 as the tab id and 2 as the feed index; both come back in the result extras
        // checked below.
        DetailActivity.start(host, 3, feed("5001", "1002"), 2, "hot", 1000);
        controller = Robolectric.buildActivity(DetailActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().visible();
        DetailActivity activity = controller.get();
        ((com.kwai.android.widget.support.topbarview.TopBarView) activity.findViewById(R.id.detail_topbar_view))
                .getEndView().performClick();
        android.view.ViewGroup items = (android.view.ViewGroup) dialog(activity, "more_dialog").getView();
        // The author sees one item, deleting the work. Another user sees two items, as the next
        // test shows.
        assertEquals(1, items.getChildCount());
        items.getChildAt(0).performClick();
        // The author's delete finishes the screen only after the server call, so the test waits. A
        // dislike finishes it at once and leaves the work on the server.
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(null, app.server.find("works", "5001"));
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("RESULT_EXTRA_KEY_DELETE_FLAG", false));
        assertEquals(2, result.getIntExtra("RESULT_EXTRA_KEY_FEED_INDEX", -1));
        assertEquals(3, result.getIntExtra("RESULT_EXTRA_KEY_TAB_ID", -1));
    }

    @Test
    public void othersDislikeTheWorkWhichReturnsTheDeleteFlagToo() throws Exception {
        login("1001");
        DetailActivity activity = open(feed("5001", "1001"));
        ((com.kwai.android.widget.support.topbarview.TopBarView) activity.findViewById(R.id.detail_topbar_view))
                .getEndView().performClick();
        android.view.ViewGroup items = (android.view.ViewGroup) dialog(activity, "more_dialog").getView();
        assertEquals(2, items.getChildCount());
        items.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("RESULT_EXTRA_KEY_DELETE_FLAG", false));
        assertNotNull(app.server.find("works", "5001"));
    }

    @Test
    public void downloadLandsOnDiskAndShareSendsTheWatermarkedImage() throws Exception {
        // Grants the storage permission so the download is not stopped by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DetailActivity activity = open(feed("5001", null));
        // The finished list is read through a static method, so the test compares against its size
        // before the click instead of against zero.
        int finished = xyz.fenverio.lolita.framework.image.download.DownloadManager.getFinishedList().size();
        header(activity, R.id.detail_download_btn).performClick();
        waitFor(() -> xyz.fenverio.lolita.framework.image.download.DownloadManager.getFinishedList().size() > finished);
        java.util.List<xyz.fenverio.lolita.framework.image.download.DownloadTask> done =
                xyz.fenverio.lolita.framework.image.download.DownloadManager.getFinishedList();
        File file = done.get(done.size() - 1).file;
        // The newest finished task's file must exist and decode as a bitmap.
        assertTrue(file.isFile() && android.graphics.BitmapFactory.decodeFile(file.getPath()) != null);

        int shares = adapter(activity).getHeaderDataList().get(0).getCount().shareCount;
        // SHARED is static, so it is cleared first and the wait below only sees this share.
        com.android.kwai.foundation.share.ShareBuilder.SHARED.clear();
        header(activity, R.id.detail_share_btn).performClick();
        waitFor(() -> !com.android.kwai.foundation.share.ShareBuilder.SHARED.isEmpty());
        assertNotNull(com.android.kwai.foundation.share.ShareBuilder.SHARED.get(0).bitmap);
        // A share raises the header's share count by one.
        assertEquals(shares + 1, adapter(activity).getHeaderDataList().get(0).getCount().shareCount);
    }
}
