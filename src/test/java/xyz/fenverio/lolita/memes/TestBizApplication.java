package xyz.fenverio.lolita.memes;

/**
 * The application Robolectric uses in place of BizApplication (its "Test" name convention):
 * BizApplication in full, after giving the native library folder that Robolectric leaves unset
 * and SoLoader (Fresco) reads, and pointing Bugly's reports at this machine (a closed loopback
 * port) and Facebook's graph calls at graph.localhost instead of their own hosts. Each test's
 * application gets the default store afresh (its context is static and kept once set), so no
 * stored value leaks from one test into the next.
 */
public class TestBizApplication extends BizApplication {
    @Override
    public void attachBaseContext(android.content.Context base) {
        com.android.kwai.foundation.lib_storage.preference.StorageManager.getInstance().context = null;
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        com.tencent.bugly.crashreport.CrashReport.setServerUrl("http://127.0.0.1:9/");
        com.facebook.FacebookSdk.setFacebookDomain("localhost");
        super.onCreate();
    }
}
