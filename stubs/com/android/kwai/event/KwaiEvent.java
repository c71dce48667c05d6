/* A stand-in of the com.android.kwai.event logging library, written from its callers: keeps every
 * event it is given (kind and fields) in memory, in order, and hands each to the trace listener
 * given at initialize when that listener is a KwaiEvent.TraceListener. */
package com.android.kwai.event;

import android.content.Context;

import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.android.kwai.event.impl.superset.logger.impl.LegacyEventLogger;
import com.android.kwai.event.impl.superset.logger.impl.ShowEventLogger;
import com.android.kwai.event.impl.superset.logger.impl.TaskEventLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class KwaiEvent {
  public interface TraceListener {
    void onEvent(String kind, Map<String, Object> fields);
  }

  private static final KwaiEvent INSTANCE = new KwaiEvent();

  private final List<Map<String, Object>> mLogged = Collections.synchronizedList(new ArrayList<>());
  private final Legacy mLegacy = new Legacy();
  private Context mContext;
  private boolean mDebug;
  private Object mTraceListener;

  private KwaiEvent() {}

  public static KwaiEvent getIns() { return INSTANCE; }

  public void initialize(Context context, boolean debug, Object traceListener) {
    mContext = context.getApplicationContext();
    mDebug = debug;
    mTraceListener = traceListener;
  }

  public boolean isDebug() { return mDebug; }

  public void trackEvent(String name, Map<String, ?> params) {
    Map<String, Object> fields = new LinkedHashMap<>();
    fields.put("name", name);
    if (params != null) {
      fields.putAll(params);
    }
    record("track", fields);
  }

  /** Called by the loggers' log(): the fields carry the event kind under "kind". */
  public void record(String kind, Map<String, Object> fields) {
    Map<String, Object> event = new LinkedHashMap<>();
    event.put("kind", kind);
    event.putAll(fields);
    mLogged.add(Collections.unmodifiableMap(event));
    if (mTraceListener instanceof TraceListener) {
      ((TraceListener) mTraceListener).onEvent(kind, event);
    }
  }

  /** Every event logged so far, oldest first. */
  public List<Map<String, Object>> getLogged() {
    synchronized (mLogged) {
      return new ArrayList<>(mLogged);
    }
  }

  public Legacy legacy() { return mLegacy; }

  public static final class Legacy {
    public ClickEventLogger clickEvent() { return new ClickEventLogger(); }

    public ShowEventLogger showEvent() { return new ShowEventLogger(); }

    public TaskEventLogger taskEvent() { return new TaskEventLogger(); }

    public LegacyEventLogger shareEvent() { return new LegacyEventLogger("share"); }

    public LegacyEventLogger realShowEvent() { return new LegacyEventLogger("realShow"); }

    public LegacyEventLogger videoStatEvent() { return new LegacyEventLogger("videoStat"); }
  }
}
