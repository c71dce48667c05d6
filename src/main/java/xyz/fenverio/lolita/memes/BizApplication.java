/*
 * Bootstraps the application process. attachBaseContext wraps the context, points StorageManager
 * at the "lolita_data" store, installs MultiDex and sets up DefenseCrash. initAlways saves a
 * configuration baseline and the launch time. initOnMainProcess then runs numbered steps: network
 * interceptors, web routes, tracing, Bugly, Fresco via KwaiImg, player, login, push, Flutter,
 * experiments, IM, the editor SDK and ClipKit. The ":messagesdk" process gets only Azeroth and IM.
 * The steps share AppConfig statics and the StorageManager singleton, and a language change wipes
 * cached tab data and ends the process.
 */
package xyz.fenverio.lolita.memes;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.xuhao.android.lib.BaseApplication;
import cn.xuhao.android.lib.ContextProvider;
import cn.xuhao.android.lib.activity.ActivityStack;
import cn.xuhao.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.ab.KwaiAB;
import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.android.kwai.foundation.network.clientfactory.AbsKwaiOkHttpClientFactory;
import com.android.kwai.foundation.player.KwaiPlayer;
import com.android.kwai.foundation.push.KwaiPush;
import com.android.kwai.foundation.push.handler.PushHandler;
import com.android.kwai.foundation.push.model.bean.PushMessage;
import com.android.tony.defenselib.DefenseCrash;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Preconditions;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.stetho.Stetho;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.widget.support.webview.router.KwaiWebRouter;
import com.kwai.android.widget.support.webview.view.KwaiWebView;
import com.kwai.chat.kwailink.config.KwaiLinkDefaultServerInfo;
import com.kwai.imsdk.ImSdkConfig;
import com.kwai.imsdk.ImSdkManager;
import com.kwai.imsdk.internal.ImResourceHosts;
import com.kwai.ksvideorendersdk.EditorSDKSoLoader;
import com.kwai.middleware.azeroth.AzerothManager;
import com.kwai.middleware.azeroth.utils.SystemUtils;
import com.kwai.video.clipkit.ClipKitLog;
import com.kwai.video.clipkit.ClipKitLogger;
import com.kwai.video.clipkit.base.env.ClipKitEnv;
import com.kwai.video.clipkit.benchmark.BenchmarkManager;
import com.kwai.video.clipkit.core.ClipKitManager;
import com.kwai.video.editorsdk2.EditorSdk2Utils;
import com.getkeepsafe.relinker.ReLinker;
import com.tencent.bugly.crashreport.CrashReport;

import io.flutter.view.FlutterMain;

import java.io.File;
import java.util.HashSet;

import okhttp3.OkHttpClient;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.crop.CropActivity;
import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.dispatch.DispatcherActivity;
import xyz.fenverio.lolita.business.guest.GuestProfileActivity;
import xyz.fenverio.lolita.business.login.LoginActivity;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.im.helper.ImConversationHelper;
import xyz.fenverio.lolita.business.main.im.helper.ImPushHelper;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.framework.base.AppHolder;
import xyz.fenverio.lolita.framework.storage.file.AppStorageDirs;
import xyz.fenverio.lolita.framework.data.config.AppConfig;
import xyz.fenverio.lolita.framework.image.config.ImageDiskCacheSupplier;
import xyz.fenverio.lolita.framework.image.config.ImagePipelineConfigFactory;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.framework.net.client.NetClientHolder;
import xyz.fenverio.lolita.framework.net.interceptors.BizNetCommonParamInterceptor;
import xyz.fenverio.lolita.framework.net.interceptors.BizNetLogIterceptor;
import xyz.fenverio.lolita.framework.trace.EventTraceListener;
import xyz.fenverio.lolita.memes.azeroth.AzerothConfigProvider;

public class BizApplication extends BaseApplication {

    /**
     * Baseline that onConfigurationChanged compares against to detect a language switch; it is
     * never refreshed, because a detected switch ends the process.
     */
    private Configuration lastConfiguration;

    @Override
    public void attachBaseContext(Context base) {
        // The superclass receives the wrapped context, while the raw base goes to ContextProvider,
        // StorageManager, MultiDex and DefenseCrash.
        super.attachBaseContext(AppHolder.wrapContext(base));
        initContextProvider(base);

        StorageManager storageManager = StorageManager.getInstance();
        // The singleton is seeded only when it has no context yet, so an earlier setup is not
        // overwritten.
        if (storageManager.context == null) {
            storageManager.context = base;
            storageManager.storeName = "lolita_data";
        }

        // MultiDex must be installed before any class from a secondary dex is loaded, which is why
        // this runs here rather than in the later init hooks.
        MultiDex.install(base);

        // DefenseCrash is set up this early, but CrashExceptionHandler, which decides what is
        // swallowed, is only installed in step 6 of initOnMainProcess.
        DefenseCrash.initialize(base);
    }

    @Override
    public void initAlways() {
        // Copied rather than referenced, so later changes to the live resources configuration
        // cannot move the baseline.
        lastConfiguration = new Configuration(getResources().getConfiguration());
        AppConfig.application = this;
        // elapsedRealtime counts from boot, so this value is only meaningful as a difference from
        // another elapsedRealtime reading.
        AppConfig.launchElapsedTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void initOnMainProcess() {
        // Wrapped in try so that a failure here, for example from the WebView call, is only
        // printed and the remaining startup steps still run.
        try {
            L.isDebug = AppConfig.isDebug() || AppConfig.isTestBuild();
            KwaiWebView.setWebContentsDebuggingEnabled(AppConfig.isDebug() || AppConfig.isTestBuild());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // 1, 初始化Azeroth
        initAzeroth();
        long launchTime = AppConfig.getInstance().startTime;

        // 2. 添加okhttp拦截
        BizNetLogIterceptor netLogIterceptor = new BizNetLogIterceptor();
        // 2.1 通用参数
        AbsKwaiOkHttpClientFactory.addGlobalInterceptor(new BizNetCommonParamInterceptor());
        AbsKwaiOkHttpClientFactory.addGlobalInterceptor(netLogIterceptor);

        // 2.2 Stetho拦截器
        if (AppConfig.isDebug() || AppConfig.isTestBuild()) {
            // Stetho's network interceptor is added only in debug or test builds, matching the
            // Stetho initialisation in step 3.
            AbsKwaiOkHttpClientFactory.addNetworkInterceptor(new StethoInterceptor());
        }

        KwaiWebRouter.regist("lol://feed/detail", DetailActivity.class);
        KwaiWebRouter.regist("lol://login/toLoginPage", LoginActivity.class);
        KwaiWebRouter.regist("lol://image/select.crop", CropActivity.class);
        KwaiWebRouter.regist("lol://profile/guest", GuestProfileActivity.class);

        // 3. 初始化Stetho
        if (AppConfig.isDebug() || AppConfig.isTestBuild()) {
            Stetho.initializeWithDefaults(this);
        }

        // 4. 初始化埋点模块
        KwaiEvent.getIns().initialize(this, AppConfig.isDebug(), new EventTraceListener(this));

        // 5. 记录冷启动标记
        boolean flag = true;
        // Set to true on every main-process start.
        StorageManager.getInstance().putBoolean("cold_start_flag", flag);

        // 6. 初始化CrashReport
        String buglyAppId = AppConfig.isDebug() ? getString(R.string.bugly_app_id_debug) :
                getString(R.string.bugly_app_id);
        // Debug builds use a separate Bugly app id and Bugly's debug mode, and the channel and
        // device id are attached to reports.
        CrashReport.initCrashReport(getApplicationContext(), buglyAppId, AppConfig.isDebug());
        CrashReport.setAppChannel(ContextProvider.getContext(), AppConfig.getChannel());
        CrashReport.putUserData(ContextProvider.getContext(), "did", AppConfig.getDeviceId());

        // From here on, exceptions intercepted by DefenseCrash go to CrashExceptionHandler, which
        // reports a few system-death exceptions and rethrows the rest.
        DefenseCrash.install(new CrashExceptionHandler());

        // 7. 初始化图片库Fresco
        HashSet<RequestListener> requestListeners = new HashSet<>();
        // With the no-op registry, Fresco receives no memory-trim callbacks through this registry.
        NoOpMemoryTrimmableRegistry registry = NoOpMemoryTrimmableRegistry.getInstance();
        MemoryTrimmable memoryCacheTrimmableRegistry = BizApplication::trimMemoryCaches;
        SimpleProgressiveJpegConfig bitmapDecoder = new SimpleProgressiveJpegConfig();
        PoolFactory poolFactory = new PoolFactory(PoolConfig.newBuilder().build());
        ImagePipelineConfigFactory factory = new ImagePipelineConfigFactory(this);
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(this);
        // Image downloads use OkHttp, with the client supplied by ImagePipelineConfigFactory.
        builder.setNetworkFetcher(new OkHttpNetworkFetcher(factory));
        builder.setRequestListeners(requestListeners);
        // Small images get their own disk cache directory, apart from the main disk cache
        // configured with defaults below.
        builder.setSmallImageDiskCacheConfig(DiskCacheConfig.newBuilder(this).setBaseDirectoryName("image_small_cache").build());
        // Memory cache sizes come from ImageDiskCacheSupplier, and checkNotNull makes a null
        // supplier fail here at startup.
        builder.setBitmapMemoryCacheParamsSupplier(Preconditions.checkNotNull(new ImageDiskCacheSupplier(this)));
        // The supplier returns true on every call, so prefetching is never switched off at
        // runtime.
        builder.setIsPrefetchEnabledSupplier(() -> alwaysTrue());
        builder.setMemoryTrimmableRegistry(registry);
        // Downsampling lets large images be decoded at a reduced size to save memory.
        builder.setDownsampleEnabled(true);
        builder.setPoolFactory(poolFactory);
        builder.setProgressiveJpegConfig(bitmapDecoder);
        builder.setMainDiskCacheConfig(DiskCacheConfig.newBuilder(this).build());
        ImagePipelineConfig imagePipelineConfig = builder.build();
        // Fresco.getImagePipeline, used in trimMemoryCaches, depends on this initialisation having
        // run.
        KwaiImg.initialize(this, imagePipelineConfig);

        // 8. 初始化播放器
        try {
            // A player init failure is reported to Bugly as "initPlayer", and startup continues.
            KwaiPlayer.init(this);
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReport.postCatchedException(new RuntimeException("initPlayer", e));
        }

        // 9、 初始化LoginManager
        LoginHelper.LoginManager.getInstance().init();
        // Login state is set up before push and KwaiAB, because isMessagePushEnabled and
        // KwaiAB.setUserId read it.
        LoginHelper.LoginManager.getInstance().refresh();

        // 10、 推送
        final KwaiPush.Holder pushHolder = null;
        pushHolder.getInstance().init(this, new KwaiPush.Config() {
            @Override
            public final boolean isPushEnabled() {
                // The config callbacks read preferences at call time, so changing a push setting
                // takes effect without reinitialising push.
                return StorageManager.getInstance().getBoolean("push_is_enable");
            }

            @Override
            public final boolean isMessagePushEnabled() {
                // Message pushes need both the preference and a logged-in user, so logging out
                // turns them off.
                return StorageManager.getInstance().getBoolean("push_is_message_enable")
                        && LoginHelper.LoginManager.getInstance().isLoggedIn();
            }

            @Override
            public final boolean isContentPushEnabled() {
                return StorageManager.getInstance().getBoolean("push_is_content_enable");
            }

            @Override
            public final String getServerUrl() {
                return ApiFactory.getBaseUrl();
            }

            @Override
            public final OkHttpClient.Builder getHttpConfig() {
                return NetClientHolder.clientConfig;
            }

            @Override
            public final String getDeviceId() {
                return AppConfig.getDeviceId();
            }

            @Override
            public final String getClientVersion() {
                // Built from the Android release, not the app version; on Android 13 it gives
                // "COMICS_ANDROID_13".
                return "COMICS_ANDROID_" + Build.VERSION.RELEASE;
            }

            @Override
            public final Class<?> getLauncherActivity() {
                return HomeActivity.class;
            }
        }, new PushHandler() {
            @Override
            public final Intent createIntent(String target) {
                // Each push opens DispatcherActivity. NEW_TASK is needed because the intent starts
                // from the Application context, and "uri" is attached only when the target is
                // non-empty.
                Intent intent = new Intent(BizApplication.this, DispatcherActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("is_from_push", true);
                if (!TextUtils.isEmpty(target)) {
                    intent.putExtra("uri", target);
                }
                return intent;
            }

            @Override
            public final int getNotificationId(int defaultNotificationId, PushMessage pushMessage) {
                // A message id starting with "prm" gets a notification id from ImPushHelper based
                // on the target parsed from it, or 0 if no target parses. Any other id, empty
                // included, keeps the default; for example, id "abc" returns
                // defaultNotificationId.
                final boolean flag = !TextUtils.isEmpty(pushMessage.getId()) && pushMessage.getId().startsWith("prm");
                if (flag) {
                    if (TextUtils.isEmpty(pushMessage.getId())) {
                        return 0;
                    } else {
                        final String targetId = ImPushHelper.parseTargetId(pushMessage.getId());
                        if (TextUtils.isEmpty(targetId)) {
                            return 0;
                        } else {
                            return ImPushHelper.getNotificationId(targetId);
                        }
                    }
                } else {
                    // 其他消息默认推送id
                    return defaultNotificationId;
                }
            }
        });

        // 11. 初始化Flutter
        FlutterMain.startInitialization(this);

        // 12. 初始化实验配置
        KwaiAB.setDid(AppConfig.getDeviceId());
        KwaiAB.setUserId(LoginHelper.LoginManager.getInstance().getUserId());
        // The ids are set before init, and the user id is read once here from the LoginManager set
        // up in step 9.
        KwaiAB.init(this);

        // 13. 初始化IM
        initImSdk();

        // 14. 初始化編輯SDK
        final BizApplication application = this;
        // The editor SDK loads its native libraries through loadLibrary, which uses ReLinker and
        // reports failures instead of throwing.
        EditorSDKSoLoader.Handler libraryLoader = name -> application.loadLibrary(name);
        try {
            // getExternalCacheDir can return null when external storage is unavailable; the
            // resulting exception lands in the catch below.
            File resDir = new File(getExternalCacheDir().getAbsolutePath(), "edit_image_resdir");
            resDir.mkdirs();
            EditorSdk2Utils.initJni(this, resDir.getAbsolutePath(), libraryLoader);
        } catch (Throwable e) {
            e.printStackTrace();

            try {
                // Retries without a resource directory. If this also fails, that error is reported
                // as "initEditJni"; either way, the first failure is reported as "initEditJni
                // path".
                EditorSdk2Utils.initJni(this, null, libraryLoader);
            } catch (Throwable retryError) {
                retryError.printStackTrace();

                CrashReport.postCatchedException(new RuntimeException("initEditJni", retryError));
            }

            CrashReport.postCatchedException(new RuntimeException("initEditJni path", e));
        }

        // 15. 初始化ClipKit
        ClipKitLog.setLogger(new ClipKitLogger() {
            @Override
            public final void v(String tag, String log) {
                L.v(tag, log);
            }

            @Override
            public final void d(String tag, String log) {
                L.d(tag, log);
            }

            @Override
            public final void i(String tag, String log) {
                L.i(tag, log);
            }

            @Override
            public final void e(String tag, String log, Throwable throwable) {
                L.e(tag, log, throwable);
            }
        });
        ClipKitManager clipKitManager = ClipKitManager.Holder.getInstance();
        ClipKitEnv.getInstance();
        clipKitManager.init();
        BenchmarkManager benchmarkManager = BenchmarkManager.Holder.getInstance();
        // The benchmark manager is given the application context before its enabled flag is set.
        benchmarkManager.context = getApplicationContext().getApplicationContext();
        ClipKitEnv.getInstance();
        benchmarkManager.enabled.set(true);
    }

    /**
     * Loads a native library through ReLinker on behalf of the editor SDK, logging and reporting
     * any failure to Bugly instead of rethrowing it.
     */
    private void loadLibrary(String name) {
        try {
            L.i("ReLinker", "loadLibrary");
            ReLinker.loadLibrary(getApplicationContext(), name);
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReport.postCatchedException(new RuntimeException("initEdit, loadLibrary", e));
        }
    }

    /**
     * Configures and starts the IM SDK, and is called from both the main process and the
     * ":messagesdk" process.
     */
    private void initImSdk() {
        ImSdkConfig.Builder builder = ImSdkConfig.newBuilder().setBizTypes(
                0, 10, 11, 12, 1, 2, 3, 4, 5, 6, 13, 200);

        // Channel, kpn and both storage directory paths are read when this method runs.
        builder.channel = AppConfig.getChannel();
        builder.kpn = getString(R.string.kpn);
        builder.primaryDirPath = AppStorageDirs.getPrimaryDir().getAbsolutePath();
        builder.secondaryDirPath = AppStorageDirs.getSecondaryDir().getAbsolutePath();
        builder.logLevel = AppConfig.isDebug() ? 11 : 0;
        builder.mode = 0;
        // The method reference makes the SDK fetch the device id through Azeroth's SystemUtils
        // when it needs it.
        builder.deviceIdProvider = this::getDid;

        ImSdkConfig imConfig = builder.build();

        ImSdkManager.getInstance().init(this, imConfig);

        // Release builds only: the backup host, IP, ports and picture host come from resources
        // before the conversation helper starts.
        if (!AppConfig.isDebug()) {
            KwaiLinkDefaultServerInfo info = new KwaiLinkDefaultServerInfo();
            info.setDefaultBackupHost(getString(R.string.im_link_default_backup_host));
            info.addDefaultBackupIp(getString(R.string.im_link_default_backup_ip));
            info.setPortArray(getResources().getIntArray(R.array.im_link_ports));
            ImSdkManager.getInstance().setDefaultServerInfo(info);

            ImResourceHosts.defaultPicHost = getString(R.string.im_pic_default_host);
        }

        ImConversationHelper.Holder.getInstance().start();
    }

    private String getDid() {
        return SystemUtils.getDeviceId(getApplicationContext());
    }

    /**
     * Supplies the boxed true that the Fresco prefetch supplier returns.
     */
    private static Boolean alwaysTrue() {
        return Boolean.TRUE;
    }

    /**
     * Clears Fresco's memory caches for exactly these three trim types; any other trim type leaves
     * them untouched.
     */
    private static void trimMemoryCaches(MemoryTrimType type) {
        if (MemoryTrimType.OnCloseToDalvikHeapLimit.equals(type)
                || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.equals(type)
                || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.equals(type)) {
            Fresco.getImagePipeline().clearMemoryCaches();
        }
    }

    private void initAzeroth() {
        AzerothManager.Holder.getInstance().init(new AzerothConfigProvider(this));
    }

    @Override
    public void initOnOtherProcess(String processName, int processType) {
        L.d("initOnOtherProcess", "initOnOtherProcess::" + processName);

        // Only the process named by the main process name plus ":messagesdk" initialises Azeroth
        // and then IM, the same order as the main process; other secondary processes only log.
        String messageProcess = AppConfig.getMainProcessName() + ":messagesdk";
        if (messageProcess.equals(processName)) {
            initAzeroth();
            initImSdk();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int i = Build.VERSION.SDK_INT;
        // On API 24+ the first locale of the LocaleList is compared, and earlier versions use the
        // single locale. Only the language is compared, case-insensitively, so en-US to en-GB is
        // not a change.
        boolean isLanguageChange = i >= 24
                ? !newConfig.getLocales().get(0).getLanguage().equalsIgnoreCase(lastConfiguration.getLocales().get(0).getLanguage())
                : !newConfig.locale.getLanguage().equalsIgnoreCase(lastConfiguration.locale.getLanguage());
        if (isLanguageChange) {
            // After a language switch, the cold data file and cached tab indices are dropped, so
            // the next launch rebuilds them in the new language.
            File coldDataDir = AppStorageDirs.getColdDataDir();
            File coldDataFile = new File(coldDataDir,"cold_data.data");
            if (coldDataFile.exists()) {
                coldDataFile.delete();
            }
            StorageManager.getInstance().getStore("sliding_tab", true).remove("tab_default_index");
            StorageManager.getInstance().getStore("sticker", true).remove("sticker_tab_default_index");
            StorageManager.getInstance().getStore("sliding_tab", true).remove("sliding_tab_cache");
            StorageManager.getInstance().getStore("sticker", true).remove("sticker_sliding_tab_cache");
            ActivityStack.exitApplication();
            // The process ends right after the activities finish, which is why lastConfiguration
            // never needs updating.
            System.exit(0);
        }
    }

}
