/*
 * Opens KwaiFlutterActivity through its start helper with a route and one parameter. It then
 * checks that the first child of the FlutterView content shows the route, a question mark and the
 * parameters as JSON, and destroys the screen afterwards.
 */
package xyz.fenverio.lolita.framework.flutter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import io.flutter.view.FlutterView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class KwaiFlutterActivityTest {
    @Test
    public void showsTheRouteWithItsParameters() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        KwaiFlutterActivity.start(caller, "chat_single", Collections.singletonMap("targetId", "1002"));
        ActivityController<KwaiFlutterActivity> screen = Robolectric.buildActivity(
                KwaiFlutterActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        FlutterView page = (FlutterView) shadowOf(screen.get()).getContentView();
        // For route "chat_single" and the map {targetId: 1002}, the text is the route, then "?",
        // then the map serialised as a JSON object.
        assertEquals("chat_single?{\"targetId\":\"1002\"}",
                ((TextView) page.getChildAt(0)).getText().toString());
        screen.destroy();
    }
}
