/* Stand-in of Kanas's event logger (no log server): it keeps the latest events and logs them. */
package com.kwai.kanas.core;

import android.util.Log;

import com.kwai.kanas.event.TaskEvent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public final class KanasLogger {
    public static final KanasLogger INSTANCE = new KanasLogger();
    private final ArrayDeque<TaskEvent> recent = new ArrayDeque<>();

    private KanasLogger() {}

    public synchronized void log(TaskEvent event) {
        if (recent.size() == 100) {
            recent.removeFirst();
        }
        recent.addLast(event);
        Log.i("Kanas", event.toString());
    }

    public synchronized List<TaskEvent> recentEvents() {
        return new ArrayList<>(recent);
    }
}
