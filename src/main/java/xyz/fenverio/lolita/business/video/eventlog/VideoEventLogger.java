/*
 * Builds the tracking data shared by video detail page events. buildUrlParams turns a feed and a
 * tab id into a query string, and buildContentPackage wraps the same photo fields in a
 * PhotoPackage. reportPlayEvent joins the two into a play click event. The presenter reuses both
 * builders for its other events, so every event describes a feed the same way.
 */
package xyz.fenverio.lolita.business.video.eventlog;

import com.android.kwai.event.KwaiEvent;
import com.kuaishou.protobuf.log.content.model.nano.ClientContent.ContentPackage;
import com.kuaishou.protobuf.log.content.model.nano.ClientContent.PhotoPackage;
import com.yxcorp.gifshow.log.utils.StringUtils;

import java.util.Locale;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;

/**
 * Description:视频页EventLog
 */
public final class VideoEventLogger {
    public static void reportPlayEvent(int currentTabId, final Feed feed) {
        KwaiEvent.getIns()
                .legacy()
                .clickEvent()
                .elementPackageName("video_play_detail_phone_play")
                .elementPackageType(1)
                .elementPackageAction2("PLAY_PHOTO")
                .urlPackagePage(30180)
                .urlPackageParams(buildUrlParams(feed, currentTabId))
                .contentPackage(buildContentPackage(feed))
                .log();
    }

    /**
     * Pass-back fields fall back to defaults when absent. For example, a feed without pass-back on
     * tab 3 ends with llsid=0&exp_tag=&tab_id=3.
     */
    public static String buildUrlParams(Feed feed, int currentTabId) {
        return String.format(Locale.US, "photo_id=%s&photo_type=%s&author_id=%s&llsid=%s&exp_tag=%s&tab_id=%s",
                feed.getPhoto().photoId, feed.getPhoto().type, feed.getUser().getId(),
                feed.hasPassBack() ? feed.getPassBack().llsid : "0", feed.hasPassBack() ? feed
                        .getPassBack().expTag : "", String.valueOf(currentTabId));
    }

    /**
     * Uses the same defaults as buildUrlParams: llsid "0" and an empty exp_tag. Any null field is
     * logged as an empty string rather than null.
     */
    public static ContentPackage buildContentPackage(final Feed feed) {
        PhotoPackage contentItem = new PhotoPackage();
        contentItem.type = 1;
        contentItem.expTag = StringUtils.emptyIfNull(feed.hasPassBack() ? feed.getPassBack().expTag : "");
        contentItem.llsid = StringUtils.emptyIfNull(feed.hasPassBack() ? feed.getPassBack().llsid : "0");
        contentItem.photoId = StringUtils.emptyIfNull(feed.getPhoto().photoId);
        contentItem.authorId = StringUtils.emptyIfNull(feed.getUser().getId());

        ContentPackage contentPackage = new ContentPackage();
        contentPackage.photoPackage = contentItem;
        return contentPackage;
    }
}
