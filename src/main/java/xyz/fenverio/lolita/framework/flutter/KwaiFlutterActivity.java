/*
 * Hosts a Flutter page: the route, and its parameters as a JSON query ("chat_single?{...}").
 */
package xyz.fenverio.lolita.framework.flutter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.xuhao.android.lib.activity.BaseActivity;

import io.flutter.view.FlutterMain;
import io.flutter.view.FlutterRunArguments;
import io.flutter.view.FlutterView;

import java.util.Map;

import org.json.JSONObject;

public class KwaiFlutterActivity extends BaseActivity {
  private String mRoute;

  public static void start(Context context, String route) {
    start(context, route, null);
  }

  /**
   * With parameters, the extra becomes route + "?" + the map as JSON: "chat_single" with {id=5}
   * gives chat_single?{"id":5}. A null or empty map leaves the route bare.
   */
  public static void start(Context context, String route, Map<String, ?> params) {
    Intent intent = new Intent(context, KwaiFlutterActivity.class);
    intent.putExtra("route", params == null || params.isEmpty()
        ? route : route + "?" + new JSONObject(params));
    // A context that is not an Activity has no task to start into, so FLAG_ACTIVITY_NEW_TASK is
    // needed.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  @Override
  public void parseBundle(Bundle bundle) {
    // A null bundle or a missing extra leaves the route null.
    mRoute = bundle == null ? null : bundle.getString("route");
  }

  @Override
  public void inflateContentView() {
    // Flutter's native setup has to be complete before a FlutterView is made, and
    // ensureInitializationComplete waits until it is.
    FlutterMain.startInitialization(getApplicationContext());
    FlutterMain.ensureInitializationComplete(getApplicationContext(), null);
    FlutterView view = new FlutterView(this);
    // The route is set before runFromBundle, so the Dart entry point "main" starts with it as its
    // initial route.
    view.setInitialRoute(mRoute);
    FlutterRunArguments args = new FlutterRunArguments();
    args.bundlePath = FlutterMain.findAppBundlePath(getApplicationContext());
    args.entrypoint = "main";
    view.runFromBundle(args);
    setContentView(view);
  }
}
