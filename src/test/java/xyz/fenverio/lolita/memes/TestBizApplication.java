package xyz.fenverio.lolita.memes;

import cn.xuhao.android.lib.activity.ActivityStack;

import android.graphics.BitmapFactory;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.decoder.ImageDecoderConfig;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;

import xyz.fenverio.lolita.framework.image.config.ImagePipelineConfigFactory;

/**
 * The application Robolectric uses in place of BizApplication (its "Test" name convention):
 * BizApplication in full, after giving the native library folder that Robolectric leaves unset
 * and SoLoader (Fresco) reads, and pointing Bugly's reports at this machine (a closed loopback
 * port) and Facebook's graph calls at graph.localhost instead of their own hosts. Fresco's native
 * memory library does not load on the JVM, so Fresco then runs on its Java buffer memory, with
 * the app's OkHttp fetcher. Each test's application gets the default store afresh (its context
 * is static and kept once set), so no stored value leaks from one test into the next; the same
 * goes for the activity stack: a screen a previous test left open is destroyed (its presenters stop
 * listening to the app's events) and counts as neither alive nor started.
 */
public class TestBizApplication extends BizApplication {
    @Override
    public void attachBaseContext(android.content.Context base) {
        com.android.kwai.foundation.lib_storage.preference.StorageManager.getInstance().context = null;
        super.attachBaseContext(base);
        try {
            for (String name : new String[] {"sStack", "sListeners", "sStarted"}) {
                java.lang.reflect.Field field = ActivityStack.class.getDeclaredField(name);
                field.setAccessible(true);
                if (field.getType() == int.class) {
                    field.setInt(null, 0);
                } else {
                    if (name.equals("sStack")) {
                        for (Object left : new java.util.ArrayList<>((java.util.List<?>) field.get(null))) {
                            try {
                                androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
                                        .callActivityOnDestroy((android.app.Activity) left);
                            } catch (RuntimeException ignored) {
                                // destroyed halfway: its remaining listeners are those of a closed screen
                            }
                        }
                    }
                    ((java.util.List<?>) field.get(null)).clear();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        com.tencent.bugly.crashreport.CrashReport.setServerUrl("http://127.0.0.1:9/");
        com.facebook.FacebookSdk.setFacebookDomain("localhost");
        super.onCreate();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setNetworkFetcher(new OkHttpNetworkFetcher(new ImagePipelineConfigFactory(this)))
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                // nor does its animated GIF decoder (libgifimage): a GIF shows its first frame
                .setImageDecoderConfig(ImageDecoderConfig.newBuilder().overrideDecoder(DefaultImageFormats.GIF,
                        (image, length, quality, options) -> new CloseableStaticBitmap(
                                BitmapFactory.decodeStream(image.getInputStream()),
                                SimpleBitmapReleaser.getInstance(), quality, 0)).build())
                // nor does its native JPEG transcoder (a JPEG asked for at another size): the Java one
                .experiment().setNativeCodeDisabled(true).build());
    }
}
