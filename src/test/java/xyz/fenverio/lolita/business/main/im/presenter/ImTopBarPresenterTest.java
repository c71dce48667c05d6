package xyz.fenverio.lolita.business.main.im.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.google.gson.Gson;
import com.kwai.android.widget.support.topbarview.TopBarView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.apis.bean.LoginBean;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImTopBarViewProxy;
import xyz.fenverio.lolita.framework.base.AppBaseActivity;
import xyz.fenverio.lolita.framework.flutter.KwaiFlutterActivity;

/** The message screen's top bar, built as ImMessageActivity builds it. */
@RunWith(RobolectricTestRunner.class)
public class ImTopBarPresenterTest {

  public static class Screen extends AppBaseActivity {
    @Override public int getContentLayoutResId() { return R.layout.im_activity_layout; }
    @Override public void initObjects() {
      super.initObjects();
      new ImTopBarPresenter(new ImTopBarViewProxy(this, R.id.im_message_topbar_view));
    }
  }

  @After
  public void logOut() {
    LoginHelper.Instance.get().clearLoginInfo();
  }

  @Test
  public void loggedInShowsTitleAndCountAndATapClearsItAndOpensTheNotices() {
    LoginHelper.Instance.get().saveLoginInfo(
        new Gson().fromJson("{\"user_id\":\"1001\",\"token\":\"t\"}", LoginBean.class));
    StorageManager.getDefault().putInt("notify_count", 150);
    Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
    TopBarView bar = screen.findViewById(R.id.im_message_topbar_view);

    assertEquals("Messages", ((TextView) bar.getCenterView()).getText().toString());
    assertEquals(View.VISIBLE, bar.getEndView().getVisibility());
    TextView badge = bar.getEndView().findViewById(R.id.im_top_bar_notify_count);
    assertEquals("99+", badge.getText().toString());

    bar.getEndView().performClick();
    assertEquals(0, StorageManager.getDefault().getInt("notify_count", -1));
    Intent started = shadowOf(screen).getNextStartedActivity();
    assertEquals(KwaiFlutterActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("notify", started.getStringExtra("route"));

    bar.getStartView().performClick();
    assertTrue(screen.isFinishing());
  }

  @Test
  public void loggedOutHidesTheNotificationsEntry() {
    Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
    TopBarView bar = screen.findViewById(R.id.im_message_topbar_view);
    assertEquals(View.INVISIBLE, bar.getEndView().getVisibility());
  }
}
