package xyz.fenverio.lolita.memes;

/**
 * The application Robolectric uses in place of BizApplication (its "Test" name convention):
 * BizApplication in full, after giving the native library folder that Robolectric leaves unset
 * and SoLoader (Fresco) reads.
 */
public class TestBizApplication extends BizApplication {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        super.onCreate();
    }
}
