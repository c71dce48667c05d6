/*
 * Stand-in of the Flutter engine's view (a host engine, not rebuilt), written from its caller
 * KwaiFlutterActivity: instead of running Dart it shows the route it was asked for.
 */
package io.flutter.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FlutterView extends FrameLayout {
    private final TextView mText;
    private String mRoute;

    public FlutterView(Context context) {
        super(context);
        mText = new TextView(context);
        addView(mText);
    }

    public void setInitialRoute(String route) {
        mRoute = route;
        mText.setText(route);
    }

    public String getInitialRoute() {
        return mRoute;
    }

    public void runFromBundle(FlutterRunArguments args) {
    }
}
