package xyz.fenverio.lolita.framework.data.config;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.UUID;

import xyz.fenverio.lolita.business.R;

/**
 * The application's facts: the Application, launch time, build kind, channel, device id, process
 * name and screen size. getInstance() gives the launch info.
 */
public final class AppConfig {

    public static Application application;
    /** elapsedRealtime of the launch, set in BizApplication.initAlways. */
    public static long launchElapsedTime;
    /** Whether launchElapsedTime is known. */
    public static boolean launchState;
    /** Whether the device id is replaced by a mock id (QA menu). */
    public static boolean mockDid;

    private static final AppConfig INSTANCE = new AppConfig();
    /** Wall-clock time when the launch info was first read. */
    public final long startTime = System.currentTimeMillis();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /** Makes sure launchElapsedTime is set; without a recorded launch the process start is used. */
    public static void ensureInit(boolean recorded) {
        if (!recorded && launchElapsedTime == 0) {
            launchElapsedTime = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? Process.getStartElapsedRealtime() : SystemClock.elapsedRealtime();
        }
        launchState = true;
    }

    public static boolean isDebug() {
        return application != null
                && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** A build of the "test" channel. */
    public static boolean isTestBuild() {
        return "test".equals(getChannel());
    }

    public static String getChannel() {
        return application.getString(R.string.app_channel);
    }

    public static String getAppName() {
        return application.getApplicationInfo().loadLabel(application.getPackageManager()).toString();
    }

    public static void setMockDid(boolean mock) {
        mockDid = mock;
    }

    /** The device id: ANDROID_ID, or while mocked a random id kept across restarts. */
    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        if (mockDid) {
            SharedPreferences sp = application.getSharedPreferences("app_config", 0);
            String id = sp.getString("mock_did", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                sp.edit().putString("mock_did", id).apply();
            }
            return "ANDROID_" + id;
        }
        return "ANDROID_" + Settings.Secure.getString(application.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /** The application's process name; without android:process it is the package name. */
    public static String getMainProcessName() {
        String name = application.getApplicationInfo().processName;
        return name != null ? name : application.getPackageName();
    }

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenSize() {
        DisplayMetrics dm = application.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
