/*
 * Drives the guest profile screen of user 1002 against the rule's stub server and checks what each
 * action on its single listed work does to the screen, to the server's stored state and to the
 * intents it starts. open() builds the activity with the user id extra, waits for both the profile
 * header and the one-work list, and keeps the controller so closeScreen can tear it down after
 * each test. The helpers adapter, header, work and moreDialog reach into that loaded screen. Tests
 * that need a signed-in user call login before acting.
 */
package xyz.fenverio.lolita.business.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.fenverio.lolita.memes.ServerRule.login;
import static xyz.fenverio.lolita.memes.ServerRule.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.kwai.foundation.share.ShareBuilder;
import com.kwai.android.widget.support.topbarview.TopBarView;

import memes.server.MemesServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.guest.adapter.GuestRecyclerAdapter;
import xyz.fenverio.lolita.business.main.profile.apis.bean.ProfileBean;
import xyz.fenverio.lolita.framework.image.download.DownloadManager;
import xyz.fenverio.lolita.memes.ServerRule;

/** The guest page's per-work actions, its more menu and message button (Fresco without its native decoder). */
@RunWith(RobolectricTestRunner.class)
public class GuestActionsTest {
    /**
     * JUnit runs the rule around every test; the tests read its server field to check stored state
     * after each action.
     */
    @Rule public final ServerRule app = new ServerRule();
    /**
     * Set by open or by the web-link test so closeScreen can end the guest screen; it stays null
     * in tests that never build one.
     */
    private ActivityController<GuestProfileActivity> controller;

    @After
    public void closeScreen() {
        // Walks the activity through pause, stop and destroy so its lifecycle callbacks run before
        // the next test; the null check covers tests that built no guest screen.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The guest page of 1002 (one image work, 5001) with its list loaded. */
    private GuestProfileActivity open() throws Exception {
        // The user id travels as the EXTRA_KEY_USERID extra; setup runs create, start and resume,
        // and visible attaches the window so the RecyclerView lays out and binds the view holders
        // that work() reads.
        controller = Robolectric.buildActivity(GuestProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GuestProfileActivity.class)
                        .putExtra("EXTRA_KEY_USERID", "1002")).setup().visible();
        GuestProfileActivity activity = controller.get();
        // Header and list load separately, so both are awaited: the header must stop being a
        // placeholder and the list must hold exactly one work.
        waitFor(() -> !header(activity).isPlaceHoldInfo() && adapter(activity).getInnerItemDataList().size() == 1);
        // Repeats the list check as an assertion so a wait that ended without the condition fails
        // here, showing the count.
        assertEquals(1, adapter(activity).getInnerItemDataList().size());
        return activity;
    }

    private static GuestRecyclerAdapter adapter(GuestProfileActivity activity) {
        // Cast to the guest adapter, which keeps header entries and work entries in separate
        // lists.
        return (GuestRecyclerAdapter) ((RecyclerView) activity.findViewById(R.id.guest_profile_recycler_view)).getAdapter();
    }

    private static ProfileBean.ProfileInfo header(GuestProfileActivity activity) {
        // The profile header is the first header entry; tests read like totals and names from it.
        return (ProfileBean.ProfileInfo) adapter(activity).getHeaderDataList().get(0);
    }

    private static View work(GuestProfileActivity activity, int id) {
        RecyclerView list = activity.findViewById(R.id.guest_profile_recycler_view);
        // Adapter position 1 is the first work, right after the header at position 0;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which is
        // why open makes the screen visible.
        return list.findViewHolderForAdapterPosition(1).itemView.findViewById(id);
    }

    private static ViewGroup moreDialog(Activity activity) throws Exception {
        android.support.v4.app.FragmentManager fm =
                ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager();
        // The dialog is shown through the support fragment manager, so the lookup is retried until
        // the fragment tagged more_dialog is attached.
        waitFor(() -> fm.findFragmentByTag("more_dialog") != null);
        // Callers click the returned view's child at index 0, the dialog's first entry.
        return (ViewGroup) fm.findFragmentByTag("more_dialog").getView();
    }

    @Test
    public void likeThenDetailResultShiftsTheLikeTotalAndReplacesTheWork() throws Exception {
        login("1001");
        GuestProfileActivity activity = open();
        // Baseline like total: the unlike click must lower it by one and the detail result must
        // bring it back.
        int likes = header(activity).getLikeCount();
        work(activity, R.id.feed_item_like_btn).performClick(); // 1001 liked 5001: unlike
        // Asserted straight after the click with no wait, so the header count changes before the
        // server replies.
        assertEquals(likes - 1, header(activity).getLikeCount());
        // The server's likes array for 5001 changes only when the request lands, so the test waits
        // until 1001 is gone from it.
        waitFor(() -> !MemesServer.contains(app.server.find("works", "5001").getAsJsonArray("likes"), "1001"));
        assertFalse(MemesServer.contains(app.server.find("works", "5001").getAsJsonArray("likes"), "1001"));

        // Tapping the image starts the detail screen for a result; the request code and tab_id
        // extra are fixed values the guest page passes.
        work(activity, R.id.feed_item_img).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1000, detail.requestCode);
        assertEquals(-9999, detail.intent.getIntExtra("tab_id", 0));
        // The detail screen is built from the intent the guest page sent; liking the work there
        // and pressing back leaves a result intent for the guest page.
        ActivityController<DetailActivity> dc = Robolectric.buildActivity(DetailActivity.class, detail.intent).setup();
        RecyclerView list = dc.get().findViewById(R.id.detail_recycler);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.detail_like_iv).performClick();
        dc.get().onBackPressed();
        Intent result = shadowOf(dc.get()).getResultIntent();
        // Only the result intent is needed, so the detail screen is destroyed before the result is
        // delivered.
        dc.pause().stop().destroy();

        // Delivering the result restores the like total and replaces the listed work with the
        // returned copy, whose photo is marked liked.
        shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_OK, result);
        assertEquals(likes, header(activity).getLikeCount());
        assertTrue(((xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed)
                adapter(activity).getInnerItemDataList().get(0)).getPhoto().liked);
    }

    @Test
    public void detailResultWithTheDeleteFlagRemovesTheWork() throws Exception {
        login("1001");
        GuestProfileActivity activity = open();
        // Tapping the title also starts the detail screen for a result.
        work(activity, R.id.feed_item_title).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<DetailActivity> dc = Robolectric.buildActivity(DetailActivity.class, detail.intent).setup();
        ((TopBarView) dc.get().findViewById(R.id.detail_topbar_view)).getEndView().performClick();
        moreDialog(dc.get()).getChildAt(0).performClick(); // dislike
        // Choosing dislike sets the result intent directly, without pressing back; it carries the
        // delete flag.
        Intent result = shadowOf(dc.get()).getResultIntent();
        dc.pause().stop().destroy();

        // That result removes the only work, leaving the list empty.
        shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_OK, result);
        assertTrue(adapter(activity).getInnerItemDataList().isEmpty());
    }

    @Test
    public void downloadShareAndReportAWork() throws Exception {
        // Storage permissions are granted first so the download does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        login("1001");
        GuestProfileActivity activity = open();
        // DownloadManager's finished list outlives a single test, so only entries added after this
        // count matter; the entry at index finished must be a real file.
        int finished = DownloadManager.getFinishedList().size();
        work(activity, R.id.feed_item_download_btn).performClick();
        waitFor(() -> DownloadManager.getFinishedList().size() > finished);
        assertTrue(DownloadManager.getFinishedList().get(finished).file.isFile());

        // SHARED is a global list, so it is cleared to make index 0 the entry from this click.
        ShareBuilder.SHARED.clear();
        work(activity, R.id.feed_item_share_btn).performClick();
        waitFor(() -> !ShareBuilder.SHARED.isEmpty());
        // The shared entry must carry the work's decoded bitmap.
        assertNotNull(ShareBuilder.SHARED.get(0).bitmap);

        // The work's more button opens a dialog whose first entry starts the report page; its
        // extras must carry photo_id=5001, and the failure message prints the data and extras.
        work(activity, R.id.feed_item_more).performClick();
        moreDialog(activity).getChildAt(0).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertTrue(report.getDataString() + " " + report.getExtras(),
                String.valueOf(report.getExtras()).contains("photo_id=5001"));
    }

    @Test
    public void blockRecordsOnTheServerAndMessageOpensTheChatAfterLogin() throws Exception {
        // Opened while signed out, so the message button routes to the login screen first.
        GuestProfileActivity activity = open();
        activity.findViewById(R.id.profile_message_btn).performClick();
        assertEquals("xyz.fenverio.lolita.business.login.LoginActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // After sign-in the same button starts the chat route, whose JSON parameters name 1002 as
        // the target.
        login("1001");
        activity.findViewById(R.id.profile_message_btn).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertTrue(chat.getStringExtra("route").startsWith("chat_single?"));
        assertTrue(chat.getStringExtra("route").contains("\"targetId\":\"1002\""));

        ((TopBarView) activity.findViewById(R.id.guest_profile_top_bar)).getEndView().performClick();
        // The top bar's end view opens the guest page's own more dialog; its first entry blocks
        // 1002, stored under 1001 in the server's blocks object, and a success toast follows.
        moreDialog(activity).getChildAt(0).performClick();
        // The blocks object and the 1001 key are both checked, since the array is read only once
        // both exist.
        waitFor(() -> app.server.state.has("blocks") && app.server.state.getAsJsonObject("blocks").has("1001"));
        assertTrue(MemesServer.contains(app.server.state.getAsJsonObject("blocks").getAsJsonArray("1001"), "1002"));
        assertEquals(activity.getString(R.string.toast_blacklist_success),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGuestLinkFromAWebPageOpensThatUsersPage() throws Exception {
        // BizApplication registers the route; the web view hands lol:// links to the native page
        com.kwai.android.widget.support.webview.router.KwaiWebRouter.regist("lol://profile/guest", GuestProfileActivity.class);
        // The web view activity is opened on a blank page; its WebView is read as the first child
        // of the content frame.
        Activity web = Robolectric.buildActivity(xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity.class,
                new Intent().putExtra("url", "about:blank")).setup().get();
        android.webkit.WebView view = (android.webkit.WebView)
                ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // A true return means the link was taken over and turned into a started activity rather
        // than loaded in the page.
        assertTrue(shadowOf(view).getWebViewClient()
                .shouldOverrideUrlLoading(view, "lol://profile/guest?EXTRA_KEY_USERID=1002"));
        // The guest screen is built from that started intent, so the user id comes from the link's
        // query; storing the controller lets closeScreen tear it down.
        controller = Robolectric.buildActivity(GuestProfileActivity.class, shadowOf(web).getNextStartedActivity())
                .setup().visible();
        waitFor(() -> !header(controller.get()).isPlaceHoldInfo()
                && !adapter(controller.get()).getInnerItemDataList().isEmpty());
        assertEquals("Bob", header(controller.get()).getName());
        assertEquals(1, adapter(controller.get()).getInnerItemDataList().size());
    }
}
