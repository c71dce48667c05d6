/*
 * Stand-in of the KwaiPush SDK's click statistics (the push server cannot be had): the statistic
 * service keeps each reported click's parameters.
 */
package com.android.kwai.foundation.push.statistic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PushStatisticManager {
    private static final PushStatisticManager INSTANCE = new PushStatisticManager();
    public int clickCount;
    public StatisticService statisticService;

    public void ensureInit() {
        if (statisticService == null) {
            statisticService = new StatisticService();
        }
    }

    public static final class Holder {
        private Holder() {}

        public static PushStatisticManager getInstance() {
            return INSTANCE;
        }
    }

    public static final class StatisticService {
        public final List<Map<String, Object>> clicks = new ArrayList<>();

        public void clickEventStatistic(Map<String, Object> params, ClickStatisticCallback callback) {
            clicks.add(params);
            callback.onSuccess();
        }
    }
}
