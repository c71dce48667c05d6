/*
 * Static helpers that report profile-page analytics through KwaiEvent's legacy builders. Each
 * method builds one event in a single fluent chain, logs it and keeps no state: click events,
 * share success and failure events, and a download task event. buildPhotoParams makes the
 * query-style string that logDownloadTask puts in its urlPackage. buildContentPackage builds a
 * content package from the same feed fields.
 */
package xyz.fenverio.lolita.business.main.profile.logger;

import com.android.kwai.event.KwaiEvent;
import com.kuaishou.protobuf.log.content.model.nano.ClientContent.ContentPackage;
import com.kuaishou.protobuf.log.content.model.nano.ClientContent.PhotoPackage;
import com.kuaishou.protobuf.log.event.model.nano.ClientEvent.ElementPackage;
import com.kuaishou.protobuf.log.event.model.nano.ClientEvent.ResultPackage;
import com.kuaishou.protobuf.log.event.model.nano.ClientEvent.UrlPackage;
import com.yxcorp.gifshow.log.utils.StringUtils;

import java.util.Locale;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.profile.feed.ProfilePostFragment;

public final class ProfileHelper {

    public static void logEnterNews() {
        KwaiEvent.getIns().legacy()
                .clickEvent()
                .type(1)
                .urlPackagePage(30210)
                .elementPackageType(1)
                .elementPackageAction2("ENTER_NEWS")
                .log();
    }

    /**
     * 下拉刷新update
     */
    public static void logPullDown() {
        // Unlike the other click events, this one uses element name pull_down and numeric action
        // 801 instead of an action string, on the same page value 30210.
        KwaiEvent.getIns().legacy().clickEvent().type(8)
                .urlPackagePage(30210)
                .elementPackageName("pull_down")
                .elementPackageAction(801)
                .log();
    }

    /**
     * feed, its photo and its user must be non-null. contentType is 2 when the photo type equals
     * the VIDEO ordinal and 3 otherwise, and expTag falls back to an empty string when there is no
     * pass-back. The urlParams JSON is formatted only from fixed literals, so it is the same for
     * every feed.
     */
    public static void logShareSuccess(Feed feed) {
        KwaiEvent.getIns().legacy().shareEvent()
                .status(3)
                .contentType(feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ? 2 : 3)
                .authorId(feed.getUser().getId())
                .photoId(feed.getPhoto().photoId)
                .expTag(feed.hasPassBack() ? feed.getPassBack().expTag : "")
                .urlParams(
                        String.format(Locale.ENGLISH,
                                "{\"video_format\":\"%s\",\"connection_cost\":\"%s\",\"callback_cost\":\"%s\",\"download_cost\":\"%s\",\"watermark_cost\":\"%s\",\"change_fail_reason\":\"%s\",\"tab_id\":\"%s\",\"is_back\":\"%s\"}",
                                "image", "0", "0", "0", "0", "", "-9998", Boolean.FALSE)
                )
                .log();
    }

    /**
     * Same fields as logShareSuccess, but with status 4 and the exception message as
     * failureReason; e must be non-null, and a null message is passed on as is.
     */
    public static void logShareFailure(Feed feed, Exception e) {
        KwaiEvent.getIns().legacy().shareEvent()
                .status(4)
                .failureReason(e.getMessage())
                .contentType(feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ? 2 : 3)
                .authorId(feed.getUser().getId())
                .photoId(feed.getPhoto().photoId)
                .expTag(feed.hasPassBack() ? feed.getPassBack().expTag : "")
                .urlParams(
                        String.format(Locale.ENGLISH,
                                "{\"video_format\":\"%s\",\"connection_cost\":\"%s\",\"callback_cost\":\"%s\",\"download_cost\":\"%s\",\"watermark_cost\":\"%s\",\"change_fail_reason\":\"%s\",\"tab_id\":\"%s\",\"is_back\":\"%s\"}",
                                "image", "0", "0", "0", "0", "", "-9998", Boolean.FALSE)
                )
                .log();
    }

    /** The profile page came into view. */
    public static void onPageVisible() {
        KwaiEvent.getIns().legacy().showEvent().urlPackagePage(30210).log();
    }

    /** The works tab was picked (the downloads tab logs PROFILE_MY_DOWNLOADED_TAB). */
    public static void onPostTabSelected() {
        KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(30210)
                .elementPackageAction2("PROFILE_MY_POST_TAB").log();
    }

    public static void logLocalAlbumEnter() {
        KwaiEvent.getIns().legacy().clickEvent()
                .urlPackagePage(30210)
                .elementPackageAction2("ENTER_LOCAL_ALBUM_DETAIL")
                .log();
    }

    /**
     * 下载任务事件上报
     */
    public static void logDownloadTask(Feed feed, long time, Exception error) {
        UrlPackage urlPackage = new UrlPackage();
        urlPackage.category = 2;
        urlPackage.page = 30210;
        urlPackage.subPages = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", ProfilePostFragment.TAB_ID);
        urlPackage.params = buildPhotoParams(feed);
        ElementPackage elementPackage;
        ResultPackage resultPackage;
        // Video and non-video differ only in element code 1 or 2 and the name in the result
        // string; with a null error the string ends in error= with nothing after it.
        if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
            elementPackage = new ElementPackage();
            elementPackage.type = 1;
            elementPackage.name = "download_video";
            resultPackage = new ResultPackage();
            resultPackage.message = "rate=download_video&error=" + (error != null ? error.getMessage() : "");
        } else {
            elementPackage = new ElementPackage();
            elementPackage.type = 2;
            elementPackage.name = "download_image";
            resultPackage = new ResultPackage();
            resultPackage.message = "rate=download_image&error=" + (error != null ? error.getMessage() : "");
        }
        elementPackage.value = 0;
        resultPackage.timeCost = time;
        PhotoPackage contentItem = new PhotoPackage();
        contentItem.photoId = feed.getPhoto().photoId;
        // A non-numeric user id such as "abc" throws NumberFormatException, which is swallowed, so
        // that field keeps whatever the new PhotoPackage holds and the event is still logged.
        try {
            contentItem.authorId = Long.parseLong(feed.getUser().getId());
        } catch (NumberFormatException ignore) {
        }
        ContentPackage contentPackage = new ContentPackage();
        contentPackage.photoPackage = contentItem;
        KwaiEvent.getIns().legacy().taskEvent()
                .action(2)
                .status(8)
                .urlPackage(urlPackage)
                .elementPackage(elementPackage)
                .resultPackage(resultPackage)
                .contentPackage(contentPackage)
                .log();
    }

    /**
     * photo_type is the raw int type, not a name. For example, photo id p1, type 1, user u9 and no
     * pass-back give photo_id=p1&photo_type=1&author_id=u9&llsid=0&exp_tag=&tab_id=-9998.
     */
    public static String buildPhotoParams(Feed feed) {
        return String.format(Locale.US, "photo_id=%s&photo_type=%s&author_id=%s&llsid=%s&exp_tag=%s&tab_id=%s",
                feed.getPhoto().photoId,
                feed.getPhoto().type,
                feed.getUser().getId(),
                feed.hasPassBack() ? feed.getPassBack().llsid : "0",
                feed.hasPassBack() ? feed.getPassBack().expTag : "",
                "-9998");
    }

    public static ContentPackage buildContentPackage(Feed feed) {
        PhotoPackage contentItem = new PhotoPackage();
        // Every value goes through StringUtils.nullToEmpty before it is stored; expTag joins the photo
        // id and expTag with "->", giving p1-> when the feed has no pass-back.
        contentItem.photoId = StringUtils.nullToEmpty(feed.getPhoto().photoId);
        contentItem.expTag = StringUtils.nullToEmpty(feed.getPhoto().photoId
                + "->"
                + (feed.hasPassBack() ? feed.getPassBack().expTag : ""));
        contentItem.llsid = StringUtils.nullToEmpty(feed.hasPassBack() ? feed.getPassBack().llsid : "0");
        contentItem.type = 1;
        contentItem.userId = StringUtils.nullToEmpty(feed.getUser().getId());

        ContentPackage contentPackage = new ContentPackage();
        contentPackage.photoPackage = contentItem;
        return contentPackage;
    }

}
