/*
 * Checks two things: how DebugInfoView routes a PlayerDebugInfo to one of its panels, and how
 * BitrateChartController fills a LeafLineChart. The first test passes a live info and then a
 * non-live one to update through a supplier. Because the texts only appear after main-looper work,
 * it polls with waitFor before asserting. The second test feeds eight bitrate samples and checks
 * the rescaled points and axis labels.
 */
package com.kwai.player.debuginfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beiing.leafchart.LeafLineChart;
import com.beiing.leafchart.bean.Line;
import com.kwai.player.debuginfo.model.AppLiveQosDebugInfoNew;
import com.kwai.player.debuginfo.model.PlayerDebugInfo;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugInfoViewTest {

  /**
   * Polls up to 200 times, sleeping 10 ms and then draining the main looper each time, so it gives
   * up after about two seconds. It returns silently on timeout and leaves the following
   * assertEquals to report the failure.
   */
  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void liveInfoGoesToDetailedPanelOtherInfoToBasicPanel() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    DebugInfoView view = new DebugInfoView(activity);
    activity.setContentView(view);
    PlayerDebugInfo live = new PlayerDebugInfo();
    // isLive together with liveQosInfo is what sends this info to the panel holding the url view,
    // not to basicPanel.
    live.isLive = true;
    live.name = "cam";
    live.liveQosInfo = new AppLiveQosDebugInfoNew();
    live.liveQosInfo.isLiveManifest = true;
    live.liveQosInfo.playUrl = "live/7";
    live.liveQosInfo.blockCnt = 2;
    live.liveQosInfo.blockDuration = 350;

    view.update(() -> live);
    TextView url = view.findViewById(2131427538); // the id DetailedDebugInfoPanel binds urlView to
    waitFor(() -> "live/7".contentEquals(url.getText()));

    assertEquals("live/7", url.getText().toString());
    assertEquals("直播多码率", ((TextView) view.findViewById(2131427540)).getText().toString());
    // Block count and block duration are joined into one label, so 2 and 350 are expected as the
    // text shown here.
    assertEquals("2次 | 350ms", ((TextView) view.findViewById(2131427517)).getText().toString());
    // This view is expected to be visible while live info is shown and GONE once the non-live info
    // arrives.
    assertEquals(View.VISIBLE, view.findViewById(2131427388).getVisibility());

    PlayerDebugInfo vod = new PlayerDebugInfo();
    vod.name = "vod";
    // The extra app info is shown after the info's name, separated by a newline, as the wait on
    // the basic text expects.
    view.setExtraAppInfo("extra");
    view.update(() -> vod);
    TextView basic = view.basicPanel.textView;
    waitFor(() -> "vod\nextra".contentEquals(basic.getText()));

    assertEquals("vod\nextra", basic.getText().toString());
    assertEquals(View.VISIBLE, basic.getVisibility());
    assertEquals(View.GONE, view.findViewById(2131427388).getVisibility());
    // The snapshot is text holding the last info given to update, in a JSON-like "name": value
    // form.
    assertTrue(view.getDebugInfoSnapshot().contains("\"name\": \"vod\""));
    view.stop();
    // stop resets the basic text to "N/A" without needing any looper work.
    assertEquals("N/A", basic.getText().toString());
  }

  @Test
  public void bitrateChartWidensAxesAndRescalesPoints() {
    Activity activity = Robolectric.buildActivity(Activity.class).get();
    LeafLineChart chart = new LeafLineChart(activity, null);
    BitrateChartController controller = new BitrateChartController(activity.getResources(), chart);

    // Seven samples of 256 and then one of 1024: the new peak makes every point rescale against
    // 1024, so the first y is 256/1024 = 0.25 and the last y is 1.
    for (int i = 0; i < 7; i++) {
      controller.addSample(256);
    }
    controller.addSample(1024);

    Line line = chart.getChartData().get(0);
    assertEquals(8, line.values.size());
    assertEquals(0.25f, line.values.get(0).y, 1e-6);
    assertEquals(1f, line.values.get(7).y, 1e-6);
    // The eighth point's x is expected as 2.1 divided by 4, the span whose last x label is checked
    // below.
    assertEquals(2.1f / 4f, line.values.get(7).x, 1e-6);
    assertEquals("1024 kbps", chart.getAxisY().values.get(5).label);
    assertEquals("4.0秒", chart.getAxisX().values.get(5).label);
    // All eight samples are expected to be in view.
    assertEquals(8, chart.getShownCount());
  }
}
