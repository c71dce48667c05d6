/*
 * Runs the launch sequence with no layout of its own. It makes sure the home screen's tab data is
 * stored, shows the one-time statement dialog where the channel calls for it, then opens
 * HomeActivity and finishes. Tab data comes, in this order, from an existing feed-tab cache, a
 * saved ColdStartBean, or a home API fetch. A failed or empty fetch shows a retry dialog that
 * reruns the same sequence. Separately, a static task posted five seconds after start applies or
 * starts the ClipKit codec benchmark.
 */
package xyz.fenverio.lolita.business.splash;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import cn.xuhao.android.lib.utils.L;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.android.kwai.foundation.network.IRpcService;
import com.google.gson.Gson;
import com.kwai.android.widget.support.dialog.KwaiDialog;
import com.kwai.video.clipkit.ClipKitLog;
import com.kwai.video.clipkit.benchmark.BenchmarkConfig;
import com.kwai.video.clipkit.benchmark.BenchmarkManager;
import com.kwai.video.clipkit.benchmark.BenchmarkResult;
import com.kwai.video.clipkit.benchmark.BenchmarkTestService;
import com.kwai.video.clipkit.config.ClipKitConfig;
import com.kwai.video.clipkit.config.ConfigManager;

import java.util.concurrent.TimeUnit;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.home.launcher.apis.IHomeApi;
import xyz.fenverio.lolita.business.main.home.launcher.apis.bean.ColdStartBean;
import xyz.fenverio.lolita.business.main.home.launcher.apis.bean.FeedTab;
import xyz.fenverio.lolita.business.main.home.launcher.apis.bean.StickerTab;
import xyz.fenverio.lolita.business.main.home.launcher.store.ColdStartStore;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.framework.base.AppBaseActivity;
import xyz.fenverio.lolita.framework.data.config.AppConfig;
import xyz.fenverio.lolita.framework.net.ApiFactory;

public class SplashActivity extends AppBaseActivity {

  private IHomeApi homeApi;

  @Override
  public int getContentLayoutResId() {
    return 0;
  }

  @Override
  public void initObjects() {
    // The system sets this flag when it brings this activity to the front of a running task.
    // Finishing at once keeps the login init, tab load and home launch from running again.
    if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) > 0) {
      finish();
      return;
    }

    homeApi = ApiFactory.create(getContext(), IHomeApi.class);
    LoginHelper.Holder.getInstance().init();
    loadColdStart();

    //延迟 5 秒启动 ClipKit 性能检测
    new Handler().postDelayed(SplashActivity::startClipKitBenchmark, TimeUnit.SECONDS.toMillis(5));
  }

  @Override
  public void inflateContentView() {

  }

  private void loadColdStart() {
    // Any stored feed-tab JSON, even an empty list, skips both the saved bean and the network.
    // Only a missing key falls through.
    String slidingTabCache = StorageManager.of("sliding_tab").get("sliding_tab_cache", null);
    if (slidingTabCache != null) {
      navigateNext();
      return;
    }

    final ColdStartBean coldStartBean = ColdStartStore.load();
    // A saved bean is used only if it has at least one feed tab. Otherwise the data is fetched,
    // and a successful reply with no feed tabs goes to the same retry dialog as a failure.
    if (null == coldStartBean || null == coldStartBean.getFeedTabs()
        || coldStartBean.getFeedTabs().isEmpty()) {
      homeApi.fetchColdStart(null, null, new IRpcService.Callback<ColdStartBean>() {
        @Override
        public void onComplete(boolean isCache) {
        }

        @Override
        public void onSuccess(ColdStartBean response) {
          if (response == null || response.getFeedTabs() == null
              || response.getFeedTabs().isEmpty()) {
            showNetworkError(new IllegalArgumentException("feed tab is empty"), response);
          } else {
            boolean isScoreDialogShowed = StorageManager.getDefault().get("score_dialog_displayed", true);
            if (isScoreDialogShowed && response.isShowScoreInFeed()) {
              StorageManager.getDefault().put("score_dialog_displayed", true);
            }
            // The fetched data is written to the stores read later: feed-tab JSON (checked first
            // by loadColdStart on the next launch), sticker tabs, decode config, default tab ids
            // and indexes, the whole bean and the three push flags.
            StorageManager.of("sliding_tab")
                .put("sliding_tab_cache", new Gson().toJson(response.getFeedTabs()));
            StorageManager.of("sticker")
                .put("sticker_sliding_tab_cache", new Gson().toJson(response.getStickerTabs()));
            StorageManager.of("encode_config")
                .put("decode_config",
                    new Gson().toJson(response.getDecodeConfig()));
            StorageManager.of("sticker")
                .put("sticker_sliding_tab_cache",
                    new Gson().toJson(response.getStickerTabs()));
            saveDefaultTabs(response);

            ColdStartStore.save(response);
            StorageManager storageManager = StorageManager.getDefault();
            storageManager.put("push_is_enable", response.isPushEnable());
            storageManager
                .put("push_is_message_enable", response.isMessagePushEnable());
            storageManager.put("push_is_content_enable", response.isContentPushEnable());

            // Navigation waits until every store is written, so enterHome reads the new default
            // tab id.
            navigateNext();
          }
        }

        @Override
        public void onFailure(Exception e, ColdStartBean errorData) {
          showNetworkError(e, errorData);
        }

        private void showNetworkError(Exception e, ColdStartBean errorData) {
          e.printStackTrace();
          // The reply can arrive after the activity is destroyed; in that case no dialog is built.
          if (isDestroyed()) {
            return;
          }
          // The dialog is built non-cancelable with a single retry button. Retry calls
          // loadColdStart again, which re-checks the tab cache and the saved bean before fetching.
          new KwaiDialog.Builder(getContext())
              .content(getString(R.string.dialog_neterror_content_text))
              .positiveButton(getString(R.string.dialog_neterror_retry_btn_text),
                  this::retryLoad)
              .cancelable(false, false)
              .show();
          // A non-null errorData, including an empty reply passed from onSuccess, is logged with
          // its error message; null is logged as a network error.
          if (errorData != null) {
            L.i("initTab", "业务出错: " + errorData.getErrorMessage());
          } else {
            L.i("initTab", "网络出错");
          }
        }

        private void retryLoad(Dialog dialog) {
          loadColdStart();
        }
      });
    } else {
      // A saved bean only refreshes the feed-tab JSON and the default tab ids; sticker, decode and
      // push settings are left as stored.
      StorageManager.of("sliding_tab")
          .put("sliding_tab_cache", new Gson().toJson(coldStartBean.getFeedTabs()));
      saveDefaultTabs(coldStartBean);
      navigateNext();
    }
  }

  private void navigateNext() {
    // The statement dialog appears until its confirm button stores statement_alert_flag, except on
    // the two listed channels, which go straight home. AppConfig.getChannel must not return null
    // here.
    if (!StorageManager.getDefault().get("statement_alert_flag", false)
        && !AppConfig.getChannel().equalsIgnoreCase("google_play")
        && !AppConfig.getChannel().equalsIgnoreCase("shalltry_int")) {

      StatementDialogFragment dialogFragment = new StatementDialogFragment();
      // The dialog is not cancelable, so it closes through its own button. Any dismissal triggers
      // onStatementDismissed and so enterHome, the only route home on this branch.
      dialogFragment.setAllCancelable(false);
      dialogFragment.setOnDismissListener(this::onStatementDismissed);
      dialogFragment
          .show(getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
    } else {
      enterHome();
    }
  }

  private void onStatementDismissed(DialogInterface dialogInterface) {
    enterHome();
  }

  /**
   * Stores both default tab ids, then the list position of the default feed tab. Example: feed tab
   * ids 3, 7, 9 with default 7 store tab_default_index 1. The sticker list is searched only when
   * no feed tab matched, and an id with no match writes no index.
   */
  protected static void saveDefaultTabs(ColdStartBean response) {
    int defaultTabId = response.getDefaultTabId();
    int defaultStickerTabId = response.getDefaultStickerTabId();
    StorageManager.of("sliding_tab").put("tab_default_tab_id", defaultTabId);
    StorageManager.of("sticker").put("sticker_tab_default_tab_id", defaultStickerTabId);

    boolean findId = false;
    for (int i = 0; i < response.getFeedTabs().size(); i++) {
      FeedTab tab = response.getFeedTabs().get(i);
      if (tab.getId() == defaultTabId) {
        findId = true;
        StorageManager.of("sliding_tab").put("tab_default_index", i);
        break;
      }
    }
    if (!findId) {
      for (int i = 0; i < response.getStickerTabs().size(); i++) {
        StickerTab tab = response.getStickerTabs().get(i);
        if (tab.getId() == defaultStickerTabId) {
          StorageManager.of("sticker").put("sticker_tab_default_index", i);
          break;
        }
      }
    }
  }

  private void enterHome() {
    CacheStorage.getInstance();
    // Stores the default feed tab id as the current tab id; Integer.MIN_VALUE is stored when no
    // default id was saved.
    CacheStorage
        .put("CACHE_CURRENT_TAB_ID",
            StorageManager.of("sliding_tab").get("tab_default_tab_id",
                Integer.MIN_VALUE));
    // An exception while reading the intent or launching home still finishes the splash. The
    // is_from_push extra defaults to false.
    try {
      Intent intent = getIntent();
      boolean isFromPushStart = false;
      if (intent != null) {
        isFromPushStart = intent.getBooleanExtra("is_from_push", false);
      }
      HomeActivity.launch(this, isFromPushStart);
      finish();
    } catch (Exception e) {
      finish();
    }
  }

  /**
   * Static, so the delayed post holds no activity reference and may run after the splash has
   * finished. It exits when no benchmark config exists or no codec test is enabled. A cached
   * result is read from the benchmark_config preferences only when the manager is initialized.
   */
  private static void startClipKitBenchmark() {
    BenchmarkManager benchmarkManager = BenchmarkManager.Holder.getInstance();
    ClipKitLog.i("ClipKitBenchmark", "startAsync");
    ClipKitConfig behaviorsConfigs = ConfigManager.Holder.getInstance().getConfig();
    BenchmarkConfig benchmarkConfigs = null;
    if (behaviorsConfigs != null) {
      benchmarkConfigs = behaviorsConfigs.behaviors.benchmarkConfig;
      if (benchmarkConfigs != null) {
        ClipKitLog.d("ClipKitBenchmark",
            "benmarkConfigs:" + new Gson().toJson(benchmarkConfigs));
      }
    }
    if (benchmarkConfigs == null
        || (!benchmarkConfigs.testHevcDecoder()
        && !benchmarkConfigs.testAvcDecoder()
        && !benchmarkConfigs.testHevcEncoder()
        && !benchmarkConfigs.testAvcEncoder())) {
      return;
    }
    BenchmarkResult benchmarkResult = null;
    if (benchmarkManager.initialized.get()) {
      SharedPreferences preferences = benchmarkManager.context.getSharedPreferences(
          "benchmark_config",
          Context.MODE_MULTI_PROCESS);
      String result = preferences.getString("benchmarkResult_2", null);
      if (!TextUtils.isEmpty(result)) {
        benchmarkResult = new Gson().fromJson(result,
            BenchmarkResult.class);
      }
    }

    // A cached result is applied only when each enabled test has its detail entry. Example: with
    // only the HEVC decoder and AVC encoder tests enabled, decoder.hevc and encoder.avc must be
    // non-null, while decoder.avc may be missing. A missing cached result or any gap starts a new
    // test instead.
    if (benchmarkResult != null && (!benchmarkConfigs.testHevcDecoder() || (benchmarkResult.details != null
        && benchmarkResult.details.decoder != null
        && benchmarkResult.details.decoder.hevc != null)) && (!benchmarkConfigs.testAvcDecoder()
        || (benchmarkResult.details != null
        && benchmarkResult.details.decoder != null
        && benchmarkResult.details.decoder.avc != null)) && (!benchmarkConfigs.testHevcEncoder()
        || (benchmarkResult.details != null
        && benchmarkResult.details.encoder != null
        && benchmarkResult.details.encoder.hevc != null)) && (!benchmarkConfigs.testAvcEncoder()
        || (benchmarkResult.details != null
        && benchmarkResult.details.encoder != null
        && benchmarkResult.details.encoder.avc != null))) {
      BenchmarkManager.applyResult(benchmarkResult);
    } else {
      // No new test starts while one is running. The test service is bound with the config as
      // JSON, and a failure to bind is only logged.
      if (!benchmarkManager.isTesting) {
        ClipKitLog.i("ClipKitBenchmark", "startBenchmarkTest");
        try {
          Intent intent = new Intent(benchmarkManager.context, BenchmarkTestService.class);
          intent.putExtra("benchmarkConfigs", new Gson().toJson(benchmarkConfigs));
          benchmarkManager.context
              .bindService(intent, benchmarkManager.serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
          ClipKitLog.e("ClipKitBenchmark", "start Service failed", e);
        }
      }
    }
  }
}
