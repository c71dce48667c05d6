/*
 * Stand-in of ClipKit's benchmark manager (one class for the kit's two packages), written from
 * its callers. BenchmarkTestService runs the tests; its connection applies the stored result.
 */
package com.kwai.video.clipkit.benchmark;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.gson.Gson;
import com.kwai.video.clipkit.ClipKitLog;

import java.util.concurrent.atomic.AtomicBoolean;

public final class BenchmarkManager {
    private static final BenchmarkManager INSTANCE = new BenchmarkManager();
    private static BenchmarkResult sResult;

    public Context context;
    public final AtomicBoolean enabled = new AtomicBoolean();
    public final AtomicBoolean initialized = new AtomicBoolean();
    public volatile boolean isTesting;
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isTesting = true;
            String json = context.getSharedPreferences("benchmark_config", Context.MODE_MULTI_PROCESS)
                    .getString("benchmarkResult_2", null);
            if (json != null) {
                applyResult(new Gson().fromJson(json, BenchmarkResult.class));
            }
            context.unbindService(this);
            isTesting = false;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isTesting = false;
        }
    };

    public static BenchmarkManager getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enable) {
        enabled.set(enable);
    }

    public static void applyResult(BenchmarkResult result) {
        sResult = result;
        ClipKitLog.i("ClipKitBenchmark", "applyResult");
    }

    public static BenchmarkResult getResult() {
        return sResult;
    }

    public static final class Holder {
        private Holder() {}

        public static BenchmarkManager getInstance() {
            return INSTANCE;
        }
    }
}
