package xyz.fenverio.lolita.business.main.im.presenter;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.fragment.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImNetworkErrorViewProxy;

/** The IM network error panel, built as the IM fragments build it. */
@RunWith(RobolectricTestRunner.class)
public class ImNetworkErrorPresenterTest {

  public static class Panel extends BaseFragment {
    @Override public int getLayoutResId() { return R.layout.im_recommend_fragment_layout; }
    @Override public void initObjects() {
      super.initObjects();
      new ImNetworkErrorPresenter(new ImNetworkErrorViewProxy(this, R.id.im_network_error_container));
    }
  }

  @Test
  public void errorShowsThePanelFineHidesItAndRetryAsksForAReload() {
    ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
    FragmentActivity activity = controller.get();
    Panel panel = new Panel();
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
    View container = panel.findViewById(R.id.im_network_error_container);
    List<String> retries = new ArrayList<>();
    IEventListener<Object> retry = (name, data) -> retries.add(name);
    EventPublish.register("EVENT_ON_IM_MESSAGE_NETWORK_ERROR_RETRY", retry);

    assertEquals(View.GONE, container.getVisibility());
    EventPublish.publish("EVENT_ON_IM_MESSAGE_NETWORK_ERROR");
    assertEquals(View.VISIBLE, container.getVisibility());
    container.findViewById(R.id.network_error_retry_btn).performClick();
    assertEquals(1, retries.size());
    EventPublish.publish("EVENT_ON_IM_MESSAGE_NETWORK_FINE");
    assertEquals(View.GONE, container.getVisibility());
    EventPublish.unRegister("EVENT_ON_IM_MESSAGE_NETWORK_ERROR_RETRY", retry);
    controller.pause().stop().destroy();
  }
}
