/*
 * A stand-in of the kwai storage library's StorageManager, written from its callers: named
 * key-value stores kept in SharedPreferences, so values survive a restart. getInstance() is the
 * default store, whose context and store name the Application sets; getInstance(name), of, get,
 * getStorage and getStore give the store of that name.
 */
package com.android.kwai.foundation.lib_storage.preference;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class StorageManager {
    private static final StorageManager sDefault = new StorageManager();
    private static final Map<String, StorageManager> sStores = new HashMap<>();

    public Context context;
    public String storeName;

    public StorageManager() {
    }

    private StorageManager(String storeName) {
        this.storeName = storeName;
    }

    public static StorageManager getInstance() {
        return sDefault;
    }

    public static StorageManager getDefault() {
        return sDefault;
    }

    public static synchronized StorageManager getInstance(String name) {
        StorageManager store = sStores.get(name);
        if (store == null) {
            store = new StorageManager(name);
            sStores.put(name, store);
        }
        return store;
    }

    public static StorageManager of(String name) {
        return getInstance(name);
    }

    public static StorageManager get(String name) {
        return getInstance(name);
    }

    public static StorageManager getStorage(String name) {
        return getInstance(name);
    }

    public static StorageManager getStore(String name) {
        return getInstance(name);
    }

    public static StorageManager getStore(String name, boolean create) {
        return getInstance(name);
    }

    private SharedPreferences prefs() {
        Context c = context != null ? context : sDefault.context;
        if (c == null) {
            c = ActivityThread.currentApplication();
        }
        return c.getSharedPreferences(storeName != null ? storeName : "default_storage",
                Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public String get(String key, String def) {
        return getString(key, def);
    }

    public boolean get(String key, boolean def) {
        return getBoolean(key, def);
    }

    public int get(String key, int def) {
        return getInt(key, def);
    }

    public long get(String key, long def) {
        return getLong(key, def);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void put(String key, boolean value) {
        putBoolean(key, value);
    }

    public void put(String key, int value) {
        putInt(key, value);
    }

    public void put(String key, long value) {
        putLong(key, value);
    }

    public boolean contains(String key) {
        return prefs().contains(key);
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    public void clear() {
        prefs().edit().clear().apply();
    }
}
