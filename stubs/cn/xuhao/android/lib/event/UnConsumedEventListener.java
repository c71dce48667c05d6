/* Stand-in of cn.xuhao.android.lib.event.UnConsumedEventListener (library not served), written from
 * its callers: a listener (a lambda or a class) that sees the event and never consumes it. */
package cn.xuhao.android.lib.event;

public interface UnConsumedEventListener<T> extends IEventListener<T> {
    @Override
    default boolean onEvent(String eventName, T data) {
        onUnconsumedEvent(eventName, data);
        return false;
    }

    void onUnconsumedEvent(String eventName, T data);
}
