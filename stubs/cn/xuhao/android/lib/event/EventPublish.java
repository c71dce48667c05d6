/* Stand-in of cn.xuhao.android.lib.event.EventPublish (library not served), written from its
 * callers: an in-process event bus keyed by event name. publish delivers at once, on the caller's
 * thread, to the listeners of that name in registration order until one consumes it.
 * publishStick also keeps the event, so a listener registering later receives it on register,
 * until removeStick. */
package cn.xuhao.android.lib.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EventPublish {
    private static final Map<String, List<IEventListener>> sListeners = new HashMap<>();
    private static final Map<String, Object> sSticky = new HashMap<>();

    public static void register(String eventName, IEventListener listener) {
        Object sticky;
        boolean hasSticky;
        synchronized (sListeners) {
            List<IEventListener> list = sListeners.get(eventName);
            if (list == null) {
                sListeners.put(eventName, list = new ArrayList<>());
            }
            if (list.contains(listener)) {
                return;
            }
            list.add(listener);
            hasSticky = sSticky.containsKey(eventName);
            sticky = sSticky.get(eventName);
        }
        if (hasSticky) {
            listener.onEvent(eventName, sticky);
        }
    }

    public static void unRegister(String eventName, IEventListener listener) {
        synchronized (sListeners) {
            List<IEventListener> list = sListeners.get(eventName);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    public static void publish(String eventName) {
        publish(eventName, null);
    }

    public static void publish(String eventName, Object data) {
        List<IEventListener> copy;
        synchronized (sListeners) {
            List<IEventListener> list = sListeners.get(eventName);
            if (list == null || list.isEmpty()) {
                return;
            }
            copy = new ArrayList<>(list);
        }
        for (IEventListener listener : copy) {
            if (listener.onEvent(eventName, data)) {
                return;
            }
        }
    }

    public static void publishStick(String eventName) {
        publishStick(eventName, null);
    }

    public static void publishStick(String eventName, Object data) {
        synchronized (sListeners) {
            sSticky.put(eventName, data);
        }
        publish(eventName, data);
    }

    public static void removeStick(String eventName) {
        synchronized (sListeners) {
            sSticky.remove(eventName);
        }
    }
}
