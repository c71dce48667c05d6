/* Stand-in of cn.xuhao.android.lib.event.UnConsumedEventListener (library not served), written from
 * its callers: a listener that sees the event and never consumes it. */
package cn.xuhao.android.lib.event;

public abstract class UnConsumedEventListener<T> implements IEventListener<T> {
    @Override
    public final boolean onEvent(String eventName, T data) {
        onUnconsumedEvent(eventName, data);
        return false;
    }

    public abstract void onUnconsumedEvent(String eventName, T data);
}
