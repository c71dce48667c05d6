/*
 * Logs of the follow tab: visit codes (1 entering, 2 leaving, 3 shown), the recommended users
 * shown, and the url-package params of its page.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.tracker;

import com.android.kwai.event.KwaiEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.UserFeed;

public final class FollowFeedTracker {
    /** Params of the follow page sent with its events. */
    public static String sPageParams = "tab=follow";

    public static String buildUrlPackageParams(String pageParams) {
        return pageParams == null ? "" : pageParams;
    }

    public static void logEvent(int code) {
        KwaiEvent.getIns().legacy().showEvent().urlPackagePage(2)
                .urlPackageParams(buildUrlPackageParams(sPageParams))
                .elementPackageName("follow_feed").elementPackageValue(code).log();
    }

    public static void logFeeds(List<UserFeed> userFeeds) {
        if (userFeeds == null) {
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (UserFeed userFeed : userFeeds) {
            ids.append(ids.length() == 0 ? "" : ",").append(userFeed.getUser().getId());
        }
        Map<String, String> data = new HashMap<>();
        data.put("user_ids", ids.toString());
        KwaiEvent.getIns().trackEvent("follow_recommend_show", data);
    }
}
