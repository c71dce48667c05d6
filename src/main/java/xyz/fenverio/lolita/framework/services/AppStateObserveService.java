/*
 * Started by the home screen on every resume. It watches the activity stack and logs an
 * "app_state" event (foreground / background) each time the app moves between the two.
 */
package xyz.fenverio.lolita.framework.services;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.kwai.event.KwaiEvent;

import java.util.Collections;

public class AppStateObserveService extends Service {
    private Application.ActivityLifecycleCallbacks mCallbacks;
    /**
     * Count of activities started but not yet stopped; a change from 0 to 1 reports foreground,
     * and from 1 to 0 background.
     */
    private int mStarted;

    @Override
    public void onCreate() {
        super.onCreate();
        mCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment tests the old count, so only the first start after none reports.
                if (mStarted++ == 0) {
                    report("foreground");
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The guard keeps the count from dropping below zero, so an unmatched stop neither
                // reports nor goes negative.
                if (mStarted > 0 && --mStarted == 0) {
                    report("background");
                }
            }

            @Override public void onActivityCreated(Activity a, Bundle b) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) {}
        };
        // Started from a resumed activity: the app is in the foreground now.
        mStarted = 1;
        // The count of 1 and this report stand for the activity that started the service, whose
        // start came before the callbacks were registered; its later stop brings the count to 0.
        report("foreground");
        getApplication().registerActivityLifecycleCallbacks(mCallbacks);
    }

    private static void report(String state) {
        KwaiEvent.getIns().trackEvent("app_state", Collections.singletonMap("state", state));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service after its process is killed; counting starts
        // over in onCreate when it is next started.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Without this, the application would keep calling callbacks that report after the service
        // is gone.
        getApplication().unregisterActivityLifecycleCallbacks(mCallbacks);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
