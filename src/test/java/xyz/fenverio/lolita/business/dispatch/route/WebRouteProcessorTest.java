/*
 * Checks that WebRouteProcessor.process on an https link starts KwaiWebViewActivity. The link is
 * passed unchanged in the "url" extra, and a WebViewParams in "web_params" takes its title from
 * the web_title query parameter. The test also expects the processor to publish
 * EVENT_DISPATCHER_END_EVENT, which it observes through a listener registered before the call.
 */
package xyz.fenverio.lolita.business.dispatch.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class WebRouteProcessorTest {

  @Test
  public void webLinkOpensTheWebViewWithItsTitleAndEndsTheChain() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // A one-element array lets the lambda record the event, since a captured local must be
    // effectively final.
    boolean[] ended = {false};
    IEventListener<Object> end = (event, data) -> ended[0] = true;
    EventPublish.register("EVENT_DISPATCHER_END_EVENT", end);

    new WebRouteProcessor("https://m.app.example/help?web_title=Help", null).process(activity);
    // Runs whatever the processor posted to the main looper before the checks look at the started
    // intent and the flag.
    shadowOf(Looper.getMainLooper()).idle();

    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(KwaiWebViewActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("https://m.app.example/help?web_title=Help", started.getStringExtra("url"));
    assertEquals("Help", ((KwaiWebViewActivity.WebViewParams) started
        .getSerializableExtra("web_params")).title);
    assertTrue(ended[0]);
    // Unregisters the listener so it does not outlive this test.
    EventPublish.unRegister("EVENT_DISPATCHER_END_EVENT", end);
  }
}
