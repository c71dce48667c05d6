/* Stand-in of cn.xuhao.android.lib.event.IEventListener (library not served), written from its
 * callers: returning true consumes the event, so listeners registered after this one miss it. */
package cn.xuhao.android.lib.event;

public interface IEventListener<T> {
    boolean onEvent(String eventName, T data);
}
