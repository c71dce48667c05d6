/*
 * First step of every route chain: makes sure HomeActivity exists before the next step runs. If
 * HomeActivity is already in the activity stack, the step dispatches at once. Otherwise it starts
 * SplashActivity and waits for HomeActivity to be pushed. It then dispatches 500 ms later, or
 * calls finish if that HomeActivity is already finishing.
 */
package xyz.fenverio.lolita.business.dispatch.route;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.xuhao.android.lib.activity.ActivityStack;
import cn.xuhao.android.lib.utils.L;

import xyz.fenverio.lolita.business.dispatch.route2.UiRouteProcessor;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.business.splash.SplashActivity;

public final class HomeRouteProcessor extends UiRouteProcessor {

  private static final String TAG = "HomeUiRouteProcessor";

  public HomeRouteProcessor(Bundle bundle) {
    super(null, bundle);
  }

  @Override
  public final void handleUi(Context context) {
    L.d(TAG, "onProcess() called with: context = [" + context + "]");
    // 先看主界面在不在
    boolean isHomeInTask = ActivityStack.indexOf(HomeActivity.class) >= 0;
    if (isHomeInTask) {
      L.d(TAG, "onProcess: Home is in the task of activities, jump to directly.");
      dispatchNext(context);
    } else {
      L.d(TAG, "addActivityChangeListener()");
      // The listener is added before the splash starts so the push of HomeActivity cannot be
      // missed, and it removes itself on the first HomeActivity so it fires once.
      ActivityStack.addStackChangedListener(new ActivityStack.OnStackChangedAdapter() {
        @Override
        public void onPush(Activity activity) {
          super.onPush(activity);

          if (activity instanceof HomeActivity) {
            ActivityStack.removeStackChangedListener(this);

            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                routeAfterHome(activity, context);
              }
            }, 500);
          }
        }

        private void routeAfterHome(Activity activity, Context ctx) {
          if (activity.isFinishing()) {
            HomeRouteProcessor.this.finish();
          } else {
            dispatchNext(ctx);
          }
        }
      });
      Intent intent = new Intent(context, SplashActivity.class);
      // An Application context has no task of its own, so starting an activity from it needs
      // NEW_TASK.
      if (context instanceof Application) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      if (mBundle != null) {
        intent.putExtra("is_from_push", mBundle.getBoolean("is_from_push"));
      }
      context.startActivity(intent);
    }
    // mIntercepted is set on both branches, whether dispatch happened at once or waits for
    // HomeActivity.
    mIntercepted = true;
  }
}
