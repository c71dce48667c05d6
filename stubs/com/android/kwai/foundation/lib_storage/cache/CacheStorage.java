/*
 * A stand-in of the kwai storage library's in-memory cache, written from its callers: objects
 * kept by key for the life of the process. Callers use it both statically and through
 * getInstance().
 */
package com.android.kwai.foundation.lib_storage.cache;

import java.util.concurrent.ConcurrentHashMap;

public class CacheStorage {
    private static final CacheStorage sInstance = new CacheStorage();
    private static final ConcurrentHashMap<String, Object> sValues = new ConcurrentHashMap<>();

    public static CacheStorage getInstance() {
        return sInstance;
    }

    public static CacheStorage init() {
        return sInstance;
    }

    public static void put(String key, Object value) {
        if (value == null) {
            sValues.remove(key);
        } else {
            sValues.put(key, value);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key) {
        return (T) sValues.get(key);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T def) {
        Object value = sValues.get(key);
        return value != null ? (T) value : def;
    }

    public static boolean contains(String key) {
        return sValues.containsKey(key);
    }

    public static void remove(String key) {
        sValues.remove(key);
    }
}
