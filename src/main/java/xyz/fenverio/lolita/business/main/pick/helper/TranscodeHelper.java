/*
 * Provides the video encode config with a cache that answers first and refreshes after. When JSON
 * is stored under "export_config" in the "encode_config" storage, it is parsed and delivered on a
 * later main-loop turn, while a network fetch overwrites the cache for next time. Without a cached
 * entry the caller waits for the network result. The static fetching flag and cancelFeature are
 * shared by all callers so only one background refresh runs at a time.
 */
package xyz.fenverio.lolita.business.main.pick.helper;

import android.content.Context;
import android.os.Handler;

import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.android.kwai.foundation.network.IRpcService.Callback;
import com.android.kwai.foundation.network.IRpcService.CallbackAdapter;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.google.gson.Gson;
import com.kwai.android.widget.support.toast.KwaiToast;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.IEditOptionsService;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.EncodeConfig;
import xyz.fenverio.lolita.framework.net.ApiFactory;

/**
 * 转码设置帮助类
 *
 */
public final class TranscodeHelper {

  /**
   * Set before a request starts and cleared in its onComplete. A background refresh attempted while
   * it is true returns at once; a caller waiting for the config gets a request of its own.
   */
  public static boolean fetching;
  /**
   * Holds the running request's handle and is nulled when that request completes.
   */
  public static ICancelFeature cancelFeature;

  public static void loadEncodeConfig(Context context, CallbackAdapter<EncodeConfig> callback) {
    if (StorageManager.getStorage("encode_config").contains("export_config")) {
      try {
        String config = StorageManager.getStorage("encode_config").getString("export_config");
        Gson gson = new Gson();
        // 从缓存加载
        final EncodeConfig exportConfig = gson.fromJson(config, EncodeConfig.class);
        // 再次刷新配置
        fetchEncodeConfig(context, null);
        // 延后回调缓存的配置
        new Handler().post(() -> deliverConfig(callback, exportConfig));
      } catch (Exception e) {
        e.printStackTrace();
        // 清除缓存
        StorageManager.getStorage("encode_config").remove("export_config");
        // 回调错误
        callback.onFailure(e, null);
        callback.onComplete(false);
      }
    } else {
      fetchEncodeConfig(context, new CallbackAdapter<EncodeConfig>() {
        @Override
        public void onSuccess(final EncodeConfig result) {
          // A null result is treated as an error, with a toast, rather than passed on as success.
          if (result == null) {
            // 回调错误
            showError(new NullPointerException("不能为空的参数为空"));
          } else {
            // 回调正常
            callback.onSuccess(result);
          }
        }

        @Override
        public void onFailure(final Exception e, final EncodeConfig result) {
          // 回调错误
          showError(e);
        }

        private void showError(final Exception e) {
          KwaiToast.error(context, R.string.toast_net_error).show();
          // 回调错误
          callback.onFailure(e, null);
        }

        @Override
        public void onComplete(final boolean success) {
          // 回调完成
          callback.onComplete(success);
        }
      });
    }
  }

  /**
   * Delivers success first and then onComplete(true), matching the order used for network results.
   */
  private static void deliverConfig(final CallbackAdapter<EncodeConfig> callback, final EncodeConfig encodeConfig) {
    callback.onSuccess(encodeConfig);
    callback.onComplete(true);
  }

  private static void fetchEncodeConfig(Context context, final Callback<EncodeConfig> listener) {
    if (fetching && listener == null) {
      return;
    }
    fetching = true;
    cancelFeature = ApiFactory.create(context, IEditOptionsService.class)
        .fetchEditOptions(new Callback<EncodeConfig>() {
          @Override
          public void onSuccess(final EncodeConfig result) {
            Gson gson = new Gson();
            String json = gson.toJson(result);
            // The cache is written before the listener runs, so a load triggered from the listener
            // already finds the new config.
            if (result != null) {
              StorageManager.getStorage("encode_config").putString("export_config", json);
            }
            if (listener != null) {
              listener.onSuccess(result);
            }
          }

          @Override
          public void onFailure(final Exception e, final EncodeConfig result) {
            if (listener != null) {
              listener.onFailure(e, null);
            }
          }

          @Override
          public void onComplete(final boolean success) {
            // Cleared before the listener runs, so the listener can start another fetch.
            fetching = false;
            if (listener != null) {
              listener.onComplete(success);
            }
            cancelFeature = null;
          }
        });
  }
}
