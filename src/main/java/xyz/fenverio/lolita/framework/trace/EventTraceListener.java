/*
 * Traces every event KwaiEvent logs to logcat (tag "EventTrace") when the app is debuggable.
 */
package xyz.fenverio.lolita.framework.trace;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import cn.xuhao.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;

import java.util.Map;

public class EventTraceListener implements KwaiEvent.TraceListener {
    private final boolean mDebuggable;

    public EventTraceListener(Context context) {
        mDebuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public void onEvent(String kind, Map<String, Object> fields) {
        if (mDebuggable) {
            L.d("EventTrace", kind + " " + fields);
        }
    }
}
