/*
 * Drives the message screen under Robolectric against a stub server whose address is stored as the
 * API host before each test. Tests set up login state through the login helper and the login and
 * logout events, feed chat messages through the IM manager's deliver call, and build activities
 * with Robolectric controllers. They then poll the main looper until a view or adapter reaches the
 * expected state. Background messages are followed from the push service to per-sender
 * notifications, and from a notification tap through the dispatcher to a chat route. Teardown
 * publishes logout, clears the saved login and resets the ever-sent flag, so state one test writes
 * does not carry into the next.
 */
package xyz.fenverio.lolita.business.main.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import cn.xuhao.android.lib.event.EventPublish;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kwai.android.widget.support.topbarview.TopBarView;
import com.kwai.imsdk.ImManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import memes.server.MemesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.controller.ActivityController;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.guest.GuestProfileActivity;
import xyz.fenverio.lolita.business.login.LoginActivity;
import xyz.fenverio.lolita.business.dispatch.DispatcherActivity;
import xyz.fenverio.lolita.business.main.im.adapter.ImRecommendListAdapter;
import xyz.fenverio.lolita.business.main.im.helper.ImPushHelper;
import xyz.fenverio.lolita.business.main.im.service.ImMessageInnerPushService;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.business.login.apis.bean.LoginBean;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.framework.flutter.KwaiFlutterActivity;
import xyz.fenverio.lolita.framework.net.ApiFactory;

/** The message screen: conversations of a user with messages, recommended users otherwise. */
@RunWith(RobolectricTestRunner.class)
public class ImMessageActivityTest {
  /**
   * Started fresh before each test and stopped after it; a test may append to its state JSON
   * before opening a screen.
   */
  private MemesServer server;

  @Before
  public void startServer() throws Exception {
    // The server's actual address is read back through baseUrl and written to the host preference
    // before any activity in the test is built.
    server = new MemesServer(0, new File("stubs/server")).start();
    StorageManager.getDefault().putString(ApiFactory.KEY_HOST, server.baseUrl());
  }

  @After
  public void stopServer() {
    // Logout is published even after tests that never logged in. The ever-sent flag under the
    // i_message store is reset because one test sets it to true, and later tests must not inherit
    // it.
    EventPublish.publish("EVENT_ON_LOGOUT_SUCCESS");
    LoginHelper.Instance.get().clearLoginInfo();
    StorageManager.getInstance("i_message").putBoolean("IM_EVER_SEND_FLAG", false);
    server.stop();
  }

  /**
   * Polls up to 100 times, 50 ms apart (about 5 seconds), idling the main looper between checks so
   * work posted to the main thread gets to run. The condition is checked before the first sleep,
   * so a condition that is already true returns at once. A timeout does not fail here; the asserts
   * that follow do.
   */
  static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /**
   * Saves a login bean parsed from JSON that holds only the user id and a fixed token, then
   * publishes the login event. The id is spliced into the JSON text as is, so it must contain no
   * quotes.
   */
  static void login(String id) {
    LoginHelper.Instance.get().saveLoginInfo(
        new Gson().fromJson("{\"user_id\":\"" + id + "\",\"token\":\"t\"}", LoginBean.class));
    EventPublish.publish("EVENT_ON_LOGIN_SUCCESS");
  }

  /**
   * Measures and lays the list out in a 480x2000 frame first, because RecyclerView binds no view
   * holders without a layout pass. It returns null for an unbound position, such as any position
   * while the adapter is still empty. That lets await conditions compare with equals, which is
   * false for null, instead of throwing.
   */
  static String text(RecyclerView list, int position, int id) {
    list.measure(0, 0);
    list.layout(0, 0, 480, 2000);
    RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
    return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
  }

  @Test
  public void conversationsShowWithNamesAndUnreadAndFollowEachMessageATapChatsASwipeDeletes()
      throws Exception {
    // User 1001 already has one message from 1002 before the home screen exists, so the
    // conversation list starts with that conversation.
    login("1001");
    ImManager.getInstance().deliver("1002", "1001", "hi Ann");
    // Runs whatever the delivery posted to the main thread before home is built.
    shadowOf(Looper.getMainLooper()).idle();
    ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
    // The chat entry on home starts the message screen; the captured intent is reused so the
    // screen opens with whatever home put into it.
    home.get().findViewById(R.id.launcher_fragment_chat_root).performClick();
    Intent open = shadowOf(home.get()).getNextStartedActivity();
    // Home goes to the background behind the message screen, as it would on a device.
    home.pause().stop();
    ActivityController<ImMessageActivity> controller = Robolectric.buildActivity(ImMessageActivity.class, open).setup();
    ImMessageActivity activity = controller.get();
    RecyclerView list = activity.findViewById(R.id.im_conversation_list);
    RecyclerView strip = activity.findViewById(R.id.im_conversation_recommend_list);
    // The first row gets the name the stub server holds for 1002 once user info loads; its text
    // and unread count of 1 come from the single delivered message.
    await(() -> "Bob".equals(text(list, 0, R.id.im_conversation_name)));
    assertEquals("hi Ann", text(list, 0, R.id.im_conversation_text));
    assertEquals("1", text(list, 0, R.id.im_conversation_unread));

    // The recommend strip above the conversations holds exactly one user, 1003, who has no
    // conversation yet; tapping it starts a chat whose route JSON carries targetId 1003.
    await(() -> "Cat".equals(text(strip, 0, R.id.im_recommend_user_name)));
    assertEquals(1, strip.getAdapter().getItemCount());
    strip.findViewHolderForAdapterPosition(0).itemView.performClick();
    assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("route").contains("\"targetId\":\"1003\""));

    // A message from 1003 puts that conversation at position 0 above the older one, so the count
    // goes from 1 to 2.
    ImManager.getInstance().deliver("1003", "1001", "hello");
    await(() -> "Cat".equals(text(list, 0, R.id.im_conversation_name)));
    assertEquals(2, list.getAdapter().getItemCount());

    list.findViewHolderForAdapterPosition(0).itemView.performClick();
    Intent chat = shadowOf(activity).getNextStartedActivity();
    assertTrue(chat.getStringExtra("route").contains("\"targetId\":\"1003\""));

    // The swipe is simulated by calling ItemTouchHelper's private callback through reflection. The
    // helper is the list's item decoration at index 0, and swiping position 0 toward START deletes
    // the 1003 conversation. That leaves one row, the 1002 conversation.
    Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
    callback.setAccessible(true);
    ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0)))
        .onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
    await(() -> list.getAdapter().getItemCount() == 1);
    assertEquals("Bob", text(list, 0, R.id.im_conversation_name));

    // Logout empties the list while the screen is still open, without rebuilding it.
    EventPublish.publish("EVENT_ON_LOGOUT_SUCCESS");
    await(() -> list.getAdapter().getItemCount() == 0);
    assertEquals(0, list.getAdapter().getItemCount());
    controller.pause().stop().destroy();
    home.destroy();
  }

  @Test
  public void withoutConversationsRecommendedUsersScrollToLaterPagesAndTapsOpenProfileOrLogin()
      throws Exception {
    // Appends users with ids 1004 to 1013, names User4 to User13 and an empty head, after the
    // users the stub already holds.
    for (int i = 4; i <= 13; i++) { // signed up since: 13 users in all
      JsonObject user = new JsonObject();
      user.addProperty("id", String.valueOf(1000 + i));
      user.addProperty("name", "User" + i);
      user.addProperty("head", "");
      server.state.getAsJsonArray("users").add(user);
    }
    ActivityController<ImMessageActivity> controller = Robolectric.buildActivity(ImMessageActivity.class).setup();
    ImMessageActivity activity = controller.get();
    RecyclerView list = activity.findViewById(R.id.im_recommend_recommend_list);
    ImRecommendListAdapter adapter = (ImRecommendListAdapter) list.getAdapter();
    // With nobody logged in, the screen shows recommended users; the first page holds 10 items,
    // leaving 3 for the next page.
    await(() -> adapter.getInnerItemDataList().size() == 10);
    assertEquals("Ann", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
        .findViewById(R.id.im_recommend_user_name)).getText().toString());
    // A tap on the row opens the guest profile, but the chat button on the same row opens login
    // because nobody is logged in.
    list.findViewHolderForAdapterPosition(1).itemView.performClick();
    Intent profile = shadowOf(activity).getNextStartedActivity();
    assertEquals(GuestProfileActivity.class.getName(), profile.getComponent().getClassName());
    list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.im_recommend_chat_btn).performClick();
    Intent login = shadowOf(activity).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

    assertTrue(list.canScrollVertically(1)); // the default screen (320x470 dp) shows part of a page
    // A full-height scroll followed by a small smooth scroll reaches the end and loads the next
    // page: 10 + 3 = 13, and index 12 is the last appended user.
    list.scrollBy(0, list.getHeight());
    list.smoothScrollBy(0, 10);
    await(() -> adapter.getInnerItemDataList().size() == 13);
    assertEquals("User13", adapter.getInnerItemDataList().get(12).getName());
    // Scrolling past the end again must load nothing more: after 300 ms and an idle the list still
    // holds 13, so paging stops once the last page is in and adds no duplicates.
    list.scrollBy(0, list.getHeight());
    list.smoothScrollBy(0, 10);
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(13, adapter.getInnerItemDataList().size());
    controller.pause().stop().destroy();
  }

  @Test
  public void offlineShowsTheErrorPanelAndRetryReloadsWithoutDuplicates() throws Exception {
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // The active network is kept so it can be restored; with it set to null, ConnectivityManager
    // reports no connection.
    NetworkInfo online = cm.getActiveNetworkInfo();
    shadowOf(cm).setActiveNetworkInfo(null);
    ActivityController<ImMessageActivity> controller = Robolectric.buildActivity(ImMessageActivity.class).setup();
    View panel = controller.get().findViewById(R.id.im_network_error_container);
    RecyclerView list = controller.get().findViewById(R.id.im_recommend_recommend_list);
    ImRecommendListAdapter adapter = (ImRecommendListAdapter) list.getAdapter();
    // The wait ends once the adapter holds 3 items, and by then the error panel must be visible.
    await(() -> adapter.getInnerItemDataList().size() == 3);
    assertEquals(View.VISIBLE, panel.getVisibility());

    // After the network is restored, retry hides the panel. The count staying at 3 shows the
    // reload replaced the items instead of appending a second copy.
    shadowOf(cm).setActiveNetworkInfo(online);
    panel.findViewById(R.id.network_error_retry_btn).performClick();
    await(() -> panel.getVisibility() == View.GONE);
    assertEquals(View.GONE, panel.getVisibility());
    assertEquals(3, adapter.getInnerItemDataList().size());
    controller.pause().stop().destroy();
  }

  @Test
  public void messagesInTheBackgroundNotifyPerSenderAndEachTapOpensItsSendersChat() throws Exception {
    // User 1003 logs in with push enabled; home is set up and then stopped so the app is in the
    // background when messages arrive.
    login("1003");
    StorageManager.getDefault().put("push_is_enable", true); // the cold start's push switch
    Application app = RuntimeEnvironment.getApplication();
    ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
    home.pause().stop();
    // Three messages from two senders, 1002 once and 1001 twice, are expected to give two
    // notifications, one per sender, not three.
    ImManager.getInstance().deliver("1002", "1003", "psst");
    ImManager.getInstance().deliver("1001", "1003", "one");
    ImManager.getInstance().deliver("1001", "1003", "two");
    shadowOf(Looper.getMainLooper()).idle();
    // Robolectric records startService calls without running them, so the service is created by
    // hand and each queued start intent is passed to onStartCommand until the queue is empty.
    ServiceController<ImMessageInnerPushService> service =
        Robolectric.buildService(ImMessageInnerPushService.class).create();
    for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
      service.get().onStartCommand(start, 0, 1);
    }
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    await(() -> shadowOf(nm).size() == 2);
    for (String[] sender : new String[][] {{"1002", "Bob"}, {"1001", "Ann"}}) {
      // Each notification is found by the id ImPushHelper derives from the sender id. Its tap
      // intent targets the dispatcher, which then starts a chat route for that same sender.
      Notification n = shadowOf(nm).getNotification(ImPushHelper.getNotificationId(sender[0]));
      assertTrue(shadowOf(n).getContentText().toString().contains(sender[1]));
      Intent tap = shadowOf(n.contentIntent).getSavedIntent();
      assertEquals(DispatcherActivity.class.getName(), tap.getComponent().getClassName());
      ActivityController<DispatcherActivity> dispatch =
          Robolectric.buildActivity(DispatcherActivity.class, tap).setup();
      shadowOf(Looper.getMainLooper()).idle();
      Intent chat = shadowOf(dispatch.get()).getNextStartedActivity();
      assertTrue(chat.getStringExtra("route").contains("\"targetId\":\"" + sender[0] + "\""));
      dispatch.pause().stop().destroy();
    }

    ActivityController<ImMessageActivity> front = Robolectric.buildActivity(ImMessageActivity.class).setup();
    // With the message screen in front, a new message must start no push service.
    ImManager.getInstance().deliver("1001", "1003", "hey");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(null, shadowOf(app).getNextStartedService());
    front.pause().stop().destroy();
    service.destroy();
    home.destroy();
  }

  @Test
  public void loggedOutTheConversationScreenStaysEmptyAndAPullOrRetryAsksForLogin() throws Exception {
    // The ever-sent flag is true while nobody is logged in; the screen still shows no
    // conversations and does not open login by itself.
    StorageManager.getInstance("i_message").putBoolean("IM_EVER_SEND_FLAG", true);
    ActivityController<ImMessageActivity> controller = Robolectric.buildActivity(ImMessageActivity.class).setup();
    ImMessageActivity activity = controller.get();
    shadowOf(Looper.getMainLooper()).idle();
    RecyclerView list = activity.findViewById(R.id.im_conversation_list);
    assertEquals(0, list.getAdapter().getItemCount());
    assertEquals(null, shadowOf(activity).getNextStartedActivity());

    SwipeRefreshLayout pull = activity.findViewById(R.id.im_conversation_refresh_layout);
    // Pull-to-refresh is fired by calling SwipeRefreshLayout's private listener through
    // reflection. While logged out, both the pull and the error panel's retry start the login
    // screen.
    Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
    listener.setAccessible(true);
    ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
    assertEquals(LoginActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    activity.findViewById(R.id.network_error_retry_btn).performClick();
    assertEquals(LoginActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    controller.pause().stop().destroy();
  }

  @Test
  public void theTopBarShowsTheNoticesLoggedInATapClearsTheCountAndOpensThemBackCloses() throws Exception {
    // Stores 150 notices so the badge has to cap its text at 99+.
    StorageManager.getDefault().putInt("notify_count", 150);
    ActivityController<ImMessageActivity> controller = Robolectric.buildActivity(ImMessageActivity.class).setup();
    ImMessageActivity activity = controller.get();
    TopBarView bar = activity.findViewById(R.id.im_message_topbar_view);
    assertEquals("Messages", ((TextView) bar.getCenterView()).getText().toString());
    assertEquals(View.INVISIBLE, bar.getEndView().getVisibility());

    login("1001");
    // Pausing and resuming makes the screen pick up the new login, after which the notice badge
    // shows.
    controller.pause().resume();
    assertEquals(View.VISIBLE, bar.getEndView().getVisibility());
    assertEquals("99+", ((TextView) bar.getEndView().findViewById(R.id.im_top_bar_notify_count)).getText().toString());
    // The default of -1 in the check below tells a reset to 0 apart from a missing key; the tap
    // also opens the Flutter host activity on the notify route.
    bar.getEndView().performClick();
    assertEquals(0, StorageManager.getDefault().getInt("notify_count", -1));
    Intent notices = shadowOf(activity).getNextStartedActivity();
    assertEquals(KwaiFlutterActivity.class.getName(), notices.getComponent().getClassName());
    assertEquals("notify", notices.getStringExtra("route"));
    // The start view acts as back and finishes the screen.
    bar.getStartView().performClick();
    assertTrue(activity.isFinishing());
    controller.pause().stop().destroy();
  }
}
