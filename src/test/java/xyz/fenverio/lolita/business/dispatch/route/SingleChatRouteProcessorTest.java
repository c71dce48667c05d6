/*
 * Checks that SingleChatRouteProcessor opens a single chat only when the notification was meant
 * for the user who is logged in. Each test saves a login for user 1001 and then routes a message
 * id through a fresh activity. The processor gets two path segments, "1001" and a JSON profile of
 * user 1002. The test reads the chat's target from the JSON after the '?' in the started intent's
 * "route" extra.
 */
package xyz.fenverio.lolita.business.dispatch.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.xuhao.android.lib.activity.BaseActivity;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import xyz.fenverio.lolita.business.login.apis.bean.LoginBean;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;

/** The tap on an IM message notification: catus://singlechat/<me>/<profile> with its push id. */
@RunWith(RobolectricTestRunner.class)
public class SingleChatRouteProcessorTest {

  @After
  public void logOut() {
    // Runs after each test so the next one starts without the login this one saved.
    LoginHelper.Instance.get().clearLoginInfo();
  }

  /**
   * Returns the intent the processor started, or null when it started none. Each call builds its
   * own set-up BaseActivity, so no started intent carries over between calls.
   */
  private static Intent route(String messageId) {
    Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    Bundle bundle = new Bundle();
    bundle.putString("message_id", messageId);
    String profile = "{\"user_id\":\"1002\",\"name\":\"Bob\",\"headurls\":[{\"url\":\"http://h/bob.png\"}]}";
    // The first segment stands for the recipient and the second for the sender's profile.
    new SingleChatRouteProcessor(Arrays.asList("1001", profile), bundle).handleUi(activity);
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void pushForTheLoggedInUserOpensTheChatWithItsSender() throws Exception {
    LoginHelper.Instance.get().saveLoginInfo(
        new Gson().fromJson("{\"user_id\":\"1001\",\"token\":\"t\"}", LoginBean.class));
    Intent started = route("prm1002_1001_1700000000000");
    String r = started.getStringExtra("route");
    // The route has the form "chat_single?{json}": the text before the first '?' names the page,
    // and the rest parses as a JSONObject.
    assertEquals("chat_single", r.substring(0, r.indexOf('?')));
    JSONObject params = new JSONObject(r.substring(r.indexOf('?') + 1));
    assertEquals("1002", params.getString("targetId"));
    assertEquals("Bob", params.getString("targetUserName"));
    assertEquals("http://h/bob.png", params.getString("targetUserAvatar"));
  }

  @Test
  public void pushForAnotherUserOpensNothing() {
    LoginHelper.Instance.get().saveLoginInfo(
        new Gson().fromJson("{\"user_id\":\"1001\",\"token\":\"t\"}", LoginBean.class));
    // The message id here differs from the first test only in its middle segment, 1003 instead of
    // 1001, and that alone is enough for nothing to start.
    assertNull(route("prm1002_1003_1700000000000"));
  }
}
