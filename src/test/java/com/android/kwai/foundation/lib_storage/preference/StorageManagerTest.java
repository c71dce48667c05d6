package com.android.kwai.foundation.lib_storage.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageManagerTest {

    private static StorageManager open(Context context) {
        // As BizApplication.attachBaseContext sets the default store up.
        StorageManager storage = new StorageManager();
        storage.context = context;
        storage.storeName = "lolita_data";
        return storage;
    }

    @Test
    public void valuesSurviveANewInstance() {
        Context context = RuntimeEnvironment.getApplication();
        StorageManager first = open(context);
        first.putBoolean("cold_start_flag", true);
        first.put("notify_count", 7);
        StorageManager again = open(context);
        assertTrue(again.getBoolean("cold_start_flag"));
        assertEquals(7, again.getInt("notify_count", 0));
    }
}
