/*
 * The follow tab's recommended users (each with up to three works), per tab: kept in memory and
 * as JSON in the "feed" store, under a key of its own (the followed works live in FeedCache).
 * Reads answer on the main thread.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.cache;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.android.kwai.foundation.lib_storage.preference.StorageManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.UserFeed;

public final class FollowFeedCache {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onLoaded(List<UserFeed> userFeeds);
    }

    private static String key(int tabId) {
        return "follow_user_feed_cache_key_" + tabId;
    }

    @SuppressWarnings("unchecked")
    public static void load(int tabId, Callback callback) {
        List<UserFeed> list = (List<UserFeed>) CacheStorage.getInstance().get(key(tabId));
        if (list == null) {
            String json = StorageManager.get("feed").getString(key(tabId), null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    list = new Gson().fromJson(json, new TypeToken<List<UserFeed>>() {
                    }.getType());
                } catch (RuntimeException e) {
                    StorageManager.get("feed").remove(key(tabId));
                }
            }
        }
        List<UserFeed> result = list;
        MAIN.post(() -> callback.onLoaded(result));
    }

    public static void save(int tabId, List<UserFeed> userFeeds) {
        CacheStorage.getInstance().put(key(tabId), userFeeds);
        StorageManager.get("feed").putString(key(tabId), new Gson().toJson(userFeeds));
    }
}
