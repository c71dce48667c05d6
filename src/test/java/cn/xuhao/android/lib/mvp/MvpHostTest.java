package cn.xuhao.android.lib.mvp;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.event.EventPublish;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The order the screens' comments rely on, and sticky events. */
@RunWith(RobolectricTestRunner.class)
public class MvpHostTest {
  static final List<String> calls = new ArrayList<>();

  static class Proxy extends ViewProxy<Presenter, View> {
    Proxy(BaseActivity activity) {
      super(activity, android.R.id.content);
    }

    @Override public void findViews() { calls.add("proxy.findViews"); }
    @Override public void initObjects() { calls.add("proxy.initObjects presenter=" + (mPresenter != null)); }
    @Override public void initData() { calls.add("proxy.initData"); }
    @Override public void setListener() { calls.add("proxy.setListener"); }
  }

  static class Presenter extends BasePresenter<Proxy> {
    final String name;

    Presenter(Proxy proxy, String name) {
      super(proxy);
      this.name = name;
    }

    @Override public void onCreate() {
      calls.add(name + ".onCreate");
      if (name.equals("first")) {
        new Presenter(new Proxy(getAttachActivity()), "late");
      }
    }
    @Override public void onResume() { calls.add(name + ".onResume"); }
    @Override public void onPause() { calls.add(name + ".onPause"); }
    @Override public void onDestroy() { calls.add(name + ".onDestroy"); }
  }

  public static class Screen extends BaseActivity {
    @Override public void parseBundle(Bundle bundle) { calls.add("parseBundle " + bundle.getString("k")); }
    @Override public void initObjects() {
      calls.add("initObjects");
      new Presenter(new Proxy(this), "first");
    }
    @Override public void initData() { calls.add("initData"); }
    @Override public void setListener() { calls.add("setListener"); }
  }

  @Test
  public void screenThenProxiesThenPresentersInOrder() {
    calls.clear();
    ActivityController<Screen> c = Robolectric.buildActivity(Screen.class,
        new android.content.Intent().putExtra("k", "v")).setup();
    c.pause().stop().destroy();
    assertEquals(Arrays.asList("parseBundle v", "initObjects", "initData", "setListener",
        "proxy.findViews", "proxy.initObjects presenter=true", "proxy.initData", "proxy.setListener",
        "first.onCreate",
        "proxy.findViews", "proxy.initObjects presenter=true", "proxy.initData", "proxy.setListener",
        "late.onCreate", "first.onResume", "late.onResume",
        "first.onPause", "late.onPause", "first.onDestroy", "late.onDestroy"), calls);
  }

  @Test
  public void stickyEventReachesLaterListenerUntilRemoved() {
    // Listeners return false: not consumed, so the next one hears it too.
    List<Object> got = new ArrayList<>();
    EventPublish.publishStick("EVENT_TEST_STICKY", 7);
    EventPublish.register("EVENT_TEST_STICKY", (name, data) -> !got.add(data));
    EventPublish.removeStick("EVENT_TEST_STICKY");
    EventPublish.register("EVENT_TEST_STICKY", (name, data) -> got.add("second " + data));
    EventPublish.publish("EVENT_TEST_STICKY", 8);
    assertEquals(Arrays.asList(7, 8, "second 8"), got);
  }
}
