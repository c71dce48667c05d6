package xyz.fenverio.lolita.memes;

/**
 * The application Robolectric uses in place of BizApplication (its "Test" name convention):
 * BizApplication in full, after giving the native library folder that Robolectric leaves unset
 * and SoLoader (Fresco) reads, and pointing Bugly's reports at this machine (a closed loopback
 * port) and Facebook's graph calls at graph.localhost instead of their own hosts.
 */
public class TestBizApplication extends BizApplication {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        com.tencent.bugly.crashreport.CrashReport.setServerUrl("http://127.0.0.1:9/");
        com.facebook.FacebookSdk.setFacebookDomain("localhost");
        super.onCreate();
    }
}
