/*
 * What the follow tab does when its cached list turns out empty: the no-data banner shows.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.data;

import cn.xuhao.android.lib.event.EventPublish;

public final class FollowListHelper {

    public static void onCacheEmpty() {
        EventPublish.publish("EVENT_FOLLOW_FEED_NO_DATA_VISIBLE");
    }
}
