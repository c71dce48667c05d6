/*
 * Stand-in of the gifshow log manager (the log upload is not rebuilt), written from its caller:
 * launch events are logged on its own thread through KwaiEvent ("launch").
 */
package com.yxcorp.gifshow.log;

import android.os.Handler;
import android.os.HandlerThread;

import com.android.kwai.event.KwaiEvent;
import com.kuaishou.client.log.event.packages.ClientEvent;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LogManager {
    private static LogManager sInstance;
    public final Handler handler;

    private LogManager() {
        HandlerThread thread = new HandlerThread("log-manager");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized LogManager getInstance() {
        if (sInstance == null) {
            sInstance = new LogManager();
        }
        return sInstance;
    }

    public void logLaunchEvent(ClientEvent.LaunchEvent event) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("source", event.source);
        fields.put("cold", event.cold);
        fields.put("timeCost", event.timeCost);
        KwaiEvent.getIns().record("launch", fields);
    }
}
