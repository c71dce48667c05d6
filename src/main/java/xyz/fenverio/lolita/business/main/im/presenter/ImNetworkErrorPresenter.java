/*
 * Shows or hides the network error view in response to events published through EventPublish. The
 * listener is registered for the error and fine events on create and removed on destroy. An error
 * event shows the view and any other event it receives hides it, and it always returns true.
 * publishNetworkErrorRetry only publishes a retry event, which nothing in this class listens for.
 */
package xyz.fenverio.lolita.business.main.im.presenter;

import android.view.View;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.main.im.viewproxy.ImNetworkErrorViewProxy;

public class ImNetworkErrorPresenter extends BasePresenter<ImNetworkErrorViewProxy> {

    /**
     * Kept in a field so the very same instance is passed to register and to unRegister; a new
     * lambda at unregister time would not match the registered one.
     */
    private IEventListener mNetworkEventListener = (name, param) -> {
        return handleNetworkEvent(name, param);
    };

    public ImNetworkErrorPresenter(ImNetworkErrorViewProxy viewProxy) {
        super(viewProxy);
    }

    private boolean handleNetworkEvent(String eventName, Object param) {
        if (eventName.equals("EVENT_ON_IM_MESSAGE_NETWORK_ERROR")) {
            mView.setViewVisibility(View.VISIBLE);
        } else {
            mView.setViewVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventPublish.register("EVENT_ON_IM_MESSAGE_NETWORK_FINE", mNetworkEventListener);
        EventPublish.register("EVENT_ON_IM_MESSAGE_NETWORK_ERROR", mNetworkEventListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_ON_IM_MESSAGE_NETWORK_FINE", mNetworkEventListener);
        EventPublish.unRegister("EVENT_ON_IM_MESSAGE_NETWORK_ERROR", mNetworkEventListener);
    }

    public static void publishNetworkErrorRetry() {
        EventPublish.publish("EVENT_ON_IM_MESSAGE_NETWORK_ERROR_RETRY");
    }
}
