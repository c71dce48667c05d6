/* Stand-in of the KwaiPush SDK's click-report callback, written from its caller. */
package com.android.kwai.foundation.push.statistic;

public class ClickStatisticCallback {
    private final PushStatisticManager manager;

    public ClickStatisticCallback(PushStatisticManager manager) {
        this.manager = manager;
    }

    /** The click was reported: the manager needs no retry. */
    public void onSuccess() {
        manager.ensureInit();
    }
}
