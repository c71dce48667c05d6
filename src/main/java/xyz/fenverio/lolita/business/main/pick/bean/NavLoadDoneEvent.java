/*
 * Carries a loaded navigation payload together with the bottom tab it belongs to, as the data
 * published with a nav-load-done event; both values are set once in the constructor and only read
 * afterwards.
 */
package xyz.fenverio.lolita.business.main.pick.bean;

import android.support.annotation.Keep;

import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavBean;
import xyz.fenverio.lolita.business.main.pick.viewproxy.PickBottomBarViewProxy;

@Keep
public class NavLoadDoneEvent {
    private PickNavBean          mPickNavBean;
    private PickBottomBarViewProxy.PickBottomTab mPickBottomTab;

    public NavLoadDoneEvent(PickNavBean pickNavBean, PickBottomBarViewProxy.PickBottomTab pickBottomTab) {
        mPickNavBean = pickNavBean;
        mPickBottomTab = pickBottomTab;
    }

    public PickNavBean getPickNavBean() {
        return mPickNavBean;
    }

    public PickBottomBarViewProxy.PickBottomTab getPickBottomTab() {
        return mPickBottomTab;
    }
}
