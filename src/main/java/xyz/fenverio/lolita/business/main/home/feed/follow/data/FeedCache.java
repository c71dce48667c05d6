/*
 * The follow tab's list of followed users' works, per tab: kept in memory (CacheStorage) and as
 * JSON in the "feed" store so that it survives a restart. Reads answer on the main thread.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.data;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;

public final class FeedCache {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onLoaded(List<Feed> feeds);
    }

    private static String key(int tabId) {
        return "follow_feed_cache_key_" + tabId;
    }

    /** Reads the stored JSON into memory (when memory has none) and answers the list. */
    public static void prepare(int tabId, Callback callback) {
        if (!CacheStorage.getInstance().contains(key(tabId))) {
            String json = StorageManager.get("feed").getString(key(tabId), null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    List<Feed> feeds = new Gson().fromJson(json, new TypeToken<List<Feed>>() {
                    }.getType());
                    CacheStorage.getInstance().put(key(tabId), feeds);
                } catch (RuntimeException e) {
                    StorageManager.get("feed").remove(key(tabId));
                }
            }
        }
        load(tabId, callback);
    }

    @SuppressWarnings("unchecked")
    public static void load(int tabId, Callback callback) {
        List<Feed> feeds = (List<Feed>) CacheStorage.getInstance().get(key(tabId));
        MAIN.post(() -> callback.onLoaded(feeds));
    }

    public static void save(int tabId, List<Feed> feeds) {
        CacheStorage.getInstance().put(key(tabId), feeds);
        StorageManager.get("feed").putString(key(tabId), new Gson().toJson(feeds));
    }
}
