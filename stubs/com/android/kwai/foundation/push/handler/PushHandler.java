/* Stand-in of the KwaiPush SDK's handler contract, written from its callers. */
package com.android.kwai.foundation.push.handler;

import android.content.Intent;

import com.android.kwai.foundation.push.model.bean.PushMessage;
import com.android.kwai.foundation.push.statistic.PushStatisticManager;

public abstract class PushHandler {
    public abstract Intent createIntent(String target);

    public abstract int getNotificationId(int defaultNotificationId, PushMessage pushMessage);

    /** A notification was opened: the push SDK counts it. */
    public void handleClick() {
        PushStatisticManager.Holder.getInstance().clickCount++;
    }
}
