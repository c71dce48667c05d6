/*
 * Turns user actions in a single-feed tab into analytics events: element clicks, tab show events,
 * share and download task events, and video playback stats. Every method is static and keeps no
 * state between calls, so each call builds a fresh event and sends it at once. Most events go
 * through the KwaiEvent legacy builders; logShareClick alone hands a hand-built ClickEvent to
 * LogManager. Feed events share two helpers, buildUrlPackageParams for the key=value params string
 * and buildContentPackage for the photo content package, so a change to either alters most events
 * together. The tab id goes into the same sub-page string in every event, and a Feed's photo and
 * user getters are used without null checks, so callers must pass a Feed where both are present.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.event;

import cn.xuhao.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kuaishou.protobuf.log.content.model.nano.ClientContent.ContentPackage;
import com.kuaishou.protobuf.log.content.model.nano.ClientContent.PhotoPackage;
import com.kuaishou.protobuf.log.event.model.nano.ClientEvent.ClickEvent;
import com.kuaishou.protobuf.log.event.model.nano.ClientEvent.ElementPackage;
import com.kuaishou.protobuf.log.event.model.nano.ClientEvent.ResultPackage;
import com.kuaishou.protobuf.log.event.model.nano.ClientEvent.UrlPackage;
import com.yxcorp.gifshow.log.LogManager;
import com.yxcorp.gifshow.log.utils.StringUtils;

import java.util.Locale;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.data.ImageUrls;

public final class FeedStatsReporter {

    /**
     * Logs a click on an element named by elementName, lowercased, with the tab id sent both in the sub-page
     * string and as the element value; type is passed through unchanged. elementName must not be null,
     * because toLowerCase is called on it directly.
     */
    public static void logElementClick(
            String elementName, int tabId, int type) {
        KwaiEvent.getIns().legacy().clickEvent()
                .type(type)
                .urlPackagePage(285)
                .elementPackageAction(803)
                .urlPackageSubPages(
                        String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId)
                ).elementPackageName(elementName.toLowerCase())
                .elementPackageValue(tabId)
                .log();
    }

    /**
     * Sends a video playback stat for the feed's photo. The played and buffer durations are passed
     * through as given, and the total duration is read from the photo's duration string. The
     * hand-built UrlPackage carries the same params string that the click events get from
     * buildUrlPackageParams.
     */
    public static void logVideoStat(int tabId, Feed feed, long played, long bufferDuration) {
        // Category 4 here, against 2 on the download task events; page 285 is the same value every
        // event in this class sends.
        UrlPackage urlPackage = new UrlPackage();
        urlPackage.category = 4;
        urlPackage.page = 285;
        urlPackage.subPages = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId);
        urlPackage.params = buildUrlPackageParams(feed, tabId);
        // Stays 0 when the duration string is null or not a whole number, for example "12.5". The
        // parse throws, the stack trace is printed, and the stat is still sent with a duration of
        // 0.
        long duration = 0;
        try {
            //noinspection ConstantConditions
            duration = Long.parseLong(feed.getPhoto().duration);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //noinspection ConstantConditions
        KwaiEvent.getIns().legacy().videoStatEvent()
                .mediaType(1)
                .duration(duration)
                .bufferDuration(bufferDuration)
                .playedDuration(played)
                .playUrl(ImageUrls.toUri(feed.getPhoto().url).toString())
                .sPhotoId(feed.getPhoto().photoId)
                .urlPackage(urlPackage)
                .log();
    }

    /**
     * Sends a show event with action 1 on tab entry; logTabLeave sends the same event with action
     * 2, so the two differ only in that value. The params are the plain string tabid:3 for tab 3,
     * not the key=value form built by buildUrlPackageParams.
     */
    public static void logTabEnter(int tabId) {
        L.i("feed_log", "traceTabEnter:" + tabId);
        KwaiEvent.getIns().legacy().showEvent()
                .urlPackagePage(285)
                .urlPackageParams("tabid:" + tabId)
                .action(1)
                .status(1)
                .log();
    }

    /**
     * Mirrors logTabEnter with action 2. Both also write an info line under the feed_log tag
     * before the event is sent.
     */
    public static void logTabLeave(int tabId) {
        L.i("feed_log", "traceTabLeave:" + tabId);
        KwaiEvent.getIns().legacy().showEvent()
                .urlPackagePage(285)
                .urlPackageParams("tabid:" + tabId)
                .action(2)
                .status(1)
                .log();
    }

    /**
     * Reports time spent in a tab as a task event whose params are JSON built with Gson.
     * Properties keep their insertion order, so tab 3 and 1500 ms give
     * {"tabid":3,"duration":1500}. durationMs is sent as given and is not checked against the
     * enter and leave events.
     */
    public static void logTabUseDuration(int tabId, long durationMs) {
        L.i("feed_log", "traceTabUseDuration:" + tabId);
        JsonObject params = new JsonObject();
        params.addProperty("tabid", tabId);
        params.addProperty("duration", durationMs);
        //noinspection ConstantConditions
        KwaiEvent.getIns().legacy().taskEvent()
                .urlPackagePage(285)
                .urlPackageParams(new Gson().toJson(params))
                .action2("LEAVE_CURRENT_TAB")
                .status(7)
                .log();
    }

    /**
     * Profile click. Like the other feed click methods, it attaches both the shared content
     * package and the params string, so both helpers run once for each call.
     */
    public static void logProfileClick(int tabId, Feed feed) {
        KwaiEvent.getIns().legacy().clickEvent()
                .urlPackagePage(285)
                .urlPackageSubPages(
                        String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId)
                )
                .elementPackageAction(512)
                .elementPackageName("single_feed_profile_click")
                .contentPackage(buildContentPackage(feed))
                .urlPackageParams(buildUrlPackageParams(feed, tabId))
                .log();
    }

    /**
     * Pull-down and pull-up share element action 801 and differ in click type (8 here, 9 in
     * logPullUp) and in element name; neither carries feed data.
     */
    public static void logPullDown(int tabId) {
        KwaiEvent.getIns().legacy().clickEvent()
                .type(8)
                .urlPackagePage(285)
                .elementPackageName("pull_down")
                .urlPackageSubPages(
                        String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId)
                )
                .elementPackageAction(801)
                .log();
    }

    public static void logPullUp(int tabId) {
        KwaiEvent.getIns().legacy().clickEvent()
                .type(9)
                .urlPackagePage(285)
                .elementPackageName("pull_up")
                .urlPackageSubPages(
                        String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId)
                )
                .elementPackageAction(801)
                .log();
    }

    /**
     * Gives the action only as the string DELETE_PHOTO through elementPackageAction2 rather than
     * as a number, and sets no element name.
     */
    public static void logDeletePhoto(int tabId, Feed feed) {
        KwaiEvent.getIns().legacy().clickEvent()
                .urlPackagePage(285)
                .urlPackageSubPages(
                        String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId)
                )
                .elementPackageAction2("DELETE_PHOTO")
                .contentPackage(buildContentPackage(feed))
                .urlPackageParams(buildUrlPackageParams(feed, tabId))
                .log();
    }

    /**
     * Report click; it has the same shape as the like and comment clicks, with its own action
     * number and element name.
     */
    public static void logReportClick(int tabId, Feed feed) {
        KwaiEvent.getIns().legacy().clickEvent()
                .urlPackagePage(285)
                .urlPackageSubPages(
                        String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId)
                )
                .elementPackageAction(815)
                .elementPackageName("single_feed_report_click")
                .contentPackage(buildContentPackage(feed))
                .urlPackageParams(buildUrlPackageParams(feed, tabId))
                .log();
    }

    /**
     * The element value carries the photo's raw type code, the same number that
     * buildUrlPackageParams writes as photo_type.
     */
    public static void logDownloadClick(int tabId, Feed feed) {
        KwaiEvent.getIns().legacy().clickEvent()
                .urlPackagePage(285)
                .urlPackageSubPages(
                        String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId)
                )
                .elementPackageAction(2)
                .elementPackageName("single_feed_download_click")
                //noinspection ConstantConditions
                .elementPackageValue(feed.getPhoto().type)
                .urlPackageParams(buildUrlPackageParams(feed, tabId))
                .contentPackage(buildContentPackage(feed))
                .log();
    }

    public static void logCommentClick(int tabId, Feed feed) {
        KwaiEvent.getIns().legacy().clickEvent()
                .urlPackagePage(285)
                .urlPackageSubPages(
                        String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId)
                )
                .elementPackageAction(318)
                .elementPackageName("single_feed_comment_click")
                .urlPackageParams(buildUrlPackageParams(feed, tabId))
                .contentPackage(buildContentPackage(feed))
                .log();
    }

    /**
     * Hot comment click. The action is given only as the string HOT_COMMENT, and no element name
     * is set.
     */
    public static void logHotCommentClick(int tabId, Feed feed) {
        KwaiEvent.getIns().legacy().clickEvent()
                .urlPackagePage(285)
                .urlPackageSubPages(
                        String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId)
                )
                .urlPackageParams(buildUrlPackageParams(feed, tabId))
                .contentPackage(buildContentPackage(feed))
                .elementPackageAction2("HOT_COMMENT")
                .log();
    }

    /**
     * Play and replay clicks share action 805, so the element name is the only field that tells
     * them apart.
     */
    public static void logPhotoPlayClick(int tabId, Feed feed) {
        KwaiEvent.getIns().legacy().clickEvent()
                .elementPackageName("single_feed_photo_play")
                .elementPackageType(1)
                .elementPackageAction(805)
                .urlPackagePage(285)
                .urlPackageSubPages(
                        String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId)
                )
                .urlPackageParams(buildUrlPackageParams(feed, tabId))
                .contentPackage(buildContentPackage(feed))
                .log();
    }

    /**
     * Full-screen click, with the action given as a string rather than a number, unlike the play,
     * pause and resume clicks beside it.
     */
    public static void logFullScreenClick(int tabId, Feed feed) {
        KwaiEvent.getIns().legacy().clickEvent()
                .elementPackageName("single_feed_photo_full_screen")
                .elementPackageType(1)
                .elementPackageAction2("CLICK_FULL_SCREEN")
                .urlPackagePage(285)
                .urlPackageSubPages(
                        String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId)
                )
                .urlPackageParams(buildUrlPackageParams(feed, tabId))
                .contentPackage(buildContentPackage(feed))
                .log();
    }

    /**
     * Resume (324) and pause (323) clicks use neighbouring actions and otherwise have the same
     * shape as the play click.
     */
    public static void logPhotoResumeClick(int tabId, Feed feed) {
        KwaiEvent.getIns().legacy().clickEvent()
                .elementPackageName("single_feed_photo_resume")
                .elementPackageType(1)
                .elementPackageAction(324)
                .urlPackagePage(285)
                .urlPackageSubPages(
                        String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId)
                )
                .urlPackageParams(buildUrlPackageParams(feed, tabId))
                .contentPackage(buildContentPackage(feed))
                .log();
    }

    /** A show event named video_start_show, sent when a feed video starts playing. */
    public static void logVideoStart(int tabId, Feed feed) {
        KwaiEvent.getIns().legacy().showEvent()
                .elementPackageName("video_start_show")
                .elementPackageType(1)
                .urlPackagePage(285)
                .urlPackageSubPages(
                        String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId)
                )
                .urlPackageParams(buildUrlPackageParams(feed, tabId))
                .contentPackage(buildContentPackage(feed))
                .log();
    }

    /**
     * A show event rather than a click, named play_completed_show; it sets no action at all.
     */
    public static void logPlayCompletedShow(int tabId, Feed feed) {
        KwaiEvent.getIns().legacy().showEvent()
                .elementPackageName("play_completed_show")
                .elementPackageType(1)
                .urlPackagePage(285)
                .urlPackageSubPages(
                        String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId)
                )
                .urlPackageParams(buildUrlPackageParams(feed, tabId))
                .contentPackage(buildContentPackage(feed))
                .log();
    }

    public static void logPhotoReplayClick(int tabId, Feed feed) {
        KwaiEvent.getIns().legacy().clickEvent()
                .elementPackageName("single_feed_photo_replay")
                .elementPackageType(1)
                .elementPackageAction(805)
                .urlPackagePage(285)
                .urlPackageSubPages(
                        String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId)
                )
                .urlPackageParams(buildUrlPackageParams(feed, tabId))
                .contentPackage(buildContentPackage(feed))
                .log();
    }

    public static void logPhotoPauseClick(int tabId, Feed feed) {
        KwaiEvent.getIns().legacy().clickEvent()
                .elementPackageName("single_feed_photo_pause")
                .elementPackageType(1)
                .elementPackageAction(323)
                .urlPackagePage(285)
                .urlPackageSubPages(
                        String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId)
                )
                .urlPackageParams(buildUrlPackageParams(feed, tabId))
                .contentPackage(buildContentPackage(feed))
                .log();
    }

    /**
     * Like and unlike clicks differ only in action (306 against 307) and element name.
     */
    public static void logLikeClick(int tabId, Feed feed) {
        KwaiEvent.getIns().legacy().clickEvent()
                .urlPackagePage(285)
                .urlPackageSubPages(
                        String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId)
                )
                .elementPackageAction(306)
                .elementPackageName("single_feed_like_click")
                .urlPackageParams(buildUrlPackageParams(feed, tabId))
                .contentPackage(buildContentPackage(feed))
                .log();
    }

    public static void logUnlikeClick(int tabId, Feed feed) {
        KwaiEvent.getIns().legacy().clickEvent()
                .urlPackagePage(285)
                .urlPackageSubPages(
                        String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId)
                )
                .elementPackageAction(307)
                .elementPackageName("single_feed_unlike_click")
                .urlPackageParams(buildUrlPackageParams(feed, tabId))
                .contentPackage(buildContentPackage(feed))
                .log();
    }

    public static void logMoreClick(int tabId, Feed feed) {
        KwaiEvent.getIns().legacy().clickEvent()
                .urlPackagePage(285)
                .urlPackageSubPages(
                        String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId)
                )
                .elementPackageAction(837)
                .elementPackageName("single_feed_more_click")
                .contentPackage(buildContentPackage(feed))
                .urlPackageParams(buildUrlPackageParams(feed, tabId))
                .log();
    }

    /**
     * Share start, finish and failure build the same event and differ only in status: 1 here, 3 on
     * finish, and 4 on failure, which also adds the error message. Content type is 2 when the
     * photo's type equals the VIDEO ordinal and 3 otherwise, and the same test picks video_format.
     * For a video in tab 3, urlParams reads video_format video, tab_id "3", every cost "0", an
     * empty change_fail_reason and is_back "false". expTag is empty when there is no pass-back.
     */
    public static void logShareStart(int tabId, Feed feed) {
        KwaiEvent.getIns().legacy().shareEvent()
                .source(10)
                .status(1)
                .contentType(
                        //noinspection ConstantConditions
                        feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ?
                                2 : 3
                )
                .authorId(feed.getUser().getId())
                .photoId(feed.getPhoto().photoId)
                .expTag(feed.hasPassBack() ? feed.getPassBack().expTag : "")
                .urlParams(String.format(Locale.ENGLISH, "{\"video_format\":\"%s\",\"connection_cost\":\"%s\",\"callback_cost\":\"%s\","
                                + "\"download_cost\":\"%s\",\"watermark_cost\":\"%s\",\"change_fail_reason\":\"%s\",\"tab_id\":\"%s\","
                                + "\"is_back\":\"%s\"}",
                        (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ? "video" : "image"),
                        "0",
                        "0",
                        "0",
                        "0",
                        "",
                        String.valueOf(tabId),
                        false
                ))
                .log();
    }

    /**
     * Sends the same payload as logShareStart with status 3. The three share methods each repeat
     * the format string, so a change to the JSON keys has to be made in all three.
     */
    public static void logShareFinish(int tabId, Feed feed) {
        KwaiEvent.getIns().legacy().shareEvent()
                .source(10)
                .status(3)
                .contentType(
                        //noinspection ConstantConditions
                        feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ?
                                2 : 3
                )
                .authorId(feed.getUser().getId())
                .photoId(feed.getPhoto().photoId)
                .expTag(feed.hasPassBack() ? feed.getPassBack().expTag : "")
                .urlParams(String.format(Locale.ENGLISH, "{\"video_format\":\"%s\",\"connection_cost\":\"%s\",\"callback_cost\":\"%s\","
                                + "\"download_cost\":\"%s\",\"watermark_cost\":\"%s\",\"change_fail_reason\":\"%s\",\"tab_id\":\"%s\","
                                + "\"is_back\":\"%s\"}",
                        (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ? "video" : "image"),
                        "0",
                        "0",
                        "0",
                        "0",
                        "",
                        String.valueOf(tabId),
                        false
                ))
                .log();
    }

    /**
     * Status 4, with the error's message as the failure reason. error must not be null, because
     * getMessage is called on it directly; the message itself may be null and is handed to
     * failureReason unchanged.
     */
    public static void logShareFailure(int tabId, Feed feed, Exception error) {
        KwaiEvent.getIns().legacy().shareEvent()
                .source(10)
                .status(4)
                .failureReason(error.getMessage())
                .contentType(
                        //noinspection ConstantConditions
                        feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ?
                                2 : 3
                )
                .authorId(feed.getUser().getId())
                .photoId(feed.getPhoto().photoId)
                .expTag(feed.hasPassBack() ? feed.getPassBack().expTag : "")
                .urlParams(String.format(Locale.ENGLISH, "{\"video_format\":\"%s\",\"connection_cost\":\"%s\",\"callback_cost\":\"%s\","
                                + "\"download_cost\":\"%s\",\"watermark_cost\":\"%s\",\"change_fail_reason\":\"%s\",\"tab_id\":\"%s\","
                                + "\"is_back\":\"%s\"}",
                        (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ? "video" : "image"),
                        "0",
                        "0",
                        "0",
                        "0",
                        "",
                        String.valueOf(tabId),
                        false
                ))
                .log();
    }

    /**
     * Task event for a download start, with action 2, status 1 and category 2 on the url package.
     * logDownloadComplete and logDownloadFailure send the same shape with status 7 and 8.
     */
    public static void logDownloadTask(int tabId, Feed feed) {
        UrlPackage urlPackage = new UrlPackage();
        urlPackage.category = 2;
        urlPackage.page = 285;
        urlPackage.subPages = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId);

        ElementPackage elementPackage;
        ResultPackage resultPackage;
        //noinspection ConstantConditions
        if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
            elementPackage = new ElementPackage();
            elementPackage.type = 1;
            elementPackage.name = "download_video";
            resultPackage = new ResultPackage();
            resultPackage.message = "rate=download_video";
        } else {
            elementPackage = new ElementPackage();
            elementPackage.type = 2;
            elementPackage.name = "download_image";
            resultPackage = new ResultPackage();
            resultPackage.message = "rate=download_image";
        }

        PhotoPackage contentInfo = new PhotoPackage();
        // The photo id is copied as is, with no nullToEmpty as in the share click and the content
        // package helper.
        contentInfo.photoId = feed.getPhoto().photoId;
        // A user id that is null or not numeric throws NumberFormatException, which is dropped.
        // authorId is then left at the package default, and the event is still sent.
        try {
            contentInfo.authorId = Long.parseLong(feed.getUser().getId());
        } catch (NumberFormatException ignore) {
        }
        ContentPackage contentPackage = new ContentPackage();
        contentPackage.photoPackage = contentInfo;

        KwaiEvent.getIns().legacy().taskEvent()
                .action(2)
                .status(1)
                .urlPackage(urlPackage)
                .elementPackage(elementPackage)
                .resultPackage(resultPackage)
                .contentPackage(contentPackage)
                .log();
    }

    /**
     * Sends the same packages as logDownloadTask plus two measurements: speed goes into the
     * element value and timeMs into the result time cost, both as given.
     */
    public static void logDownloadComplete(int tabId, Feed feed, long speed, long timeMs) {
        UrlPackage urlPackage = new UrlPackage();
        urlPackage.category = 2;
        urlPackage.page = 285;
        urlPackage.subPages = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId);

        ElementPackage elementPackage;
        ResultPackage resultPackage;
        //noinspection ConstantConditions
        if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
            elementPackage = new ElementPackage();
            elementPackage.type = 1;
            elementPackage.name = "download_video";
            resultPackage = new ResultPackage();
            resultPackage.message = "rate=download_video";
        } else {
            elementPackage = new ElementPackage();
            elementPackage.type = 2;
            elementPackage.name = "download_image";
            resultPackage = new ResultPackage();
            resultPackage.message = "rate=download_image";
        }
        // Set after the branch, so video and image downloads both carry them.
        elementPackage.value = speed;
        resultPackage.timeCost = timeMs;

        PhotoPackage contentInfo = new PhotoPackage();
        contentInfo.photoId = feed.getPhoto().photoId;
        try {
            contentInfo.authorId = Long.parseLong(feed.getUser().getId());
        } catch (NumberFormatException ignore) {
        }
        ContentPackage contentPackage = new ContentPackage();
        contentPackage.photoPackage = contentInfo;

        KwaiEvent.getIns().legacy().taskEvent()
                .action(2)
                .status(7)
                .urlPackage(urlPackage)
                .elementPackage(elementPackage)
                .resultPackage(resultPackage)
                .contentPackage(contentPackage)
                .log();
    }

    /**
     * Unlike the start and complete events, this one also puts the feed params string on the url
     * package.
     */
    public static void logDownloadFailure(int tabId, Feed feed, long timeMs, Exception error) {
        UrlPackage urlPackage = new UrlPackage();
        urlPackage.category = 2;
        urlPackage.page = 285;
        urlPackage.subPages = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId);
        urlPackage.params = buildUrlPackageParams(feed, tabId);

        ElementPackage elementPackage;
        ResultPackage resultPackage;
        //noinspection ConstantConditions
        if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
            elementPackage = new ElementPackage();
            elementPackage.type = 1;
            elementPackage.name = "download_video";
            resultPackage = new ResultPackage();
            // A null error gives a message that ends in error=, for example
            // rate=download_video&error=; a non-null error appends its message text.
            resultPackage.message = "rate=download_video&error=" + (error != null ?
                    error.getMessage() :
                    "");
        } else {
            elementPackage = new ElementPackage();
            elementPackage.type = 2;
            elementPackage.name = "download_image";
            resultPackage = new ResultPackage();
            resultPackage.message = "rate=download_image&error=" + (error != null ?
                    error.getMessage() :
                    "");
        }
        // No speed is reported on failure, so the value is fixed at 0, while the time cost is
        // still passed through.
        elementPackage.value = 0d;
        resultPackage.timeCost = timeMs;

        PhotoPackage contentInfo = new PhotoPackage();
        contentInfo.photoId = feed.getPhoto().photoId;
        try {
            contentInfo.authorId = Long.parseLong(feed.getUser().getId());
        } catch (NumberFormatException ignore) {
        }
        ContentPackage contentPackage = new ContentPackage();
        contentPackage.photoPackage = contentInfo;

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
     * Builds the key=value params string shared by most events. Without a pass-back, llsid falls
     * back to "0" and exp_tag to empty. Photo p1 of type 0 by user 42 in tab 3 gives
     * photo_id=p1&photo_type=0&author_id=42&llsid=0&exp_tag=&tab_id=3. With %s, a null photo id or
     * user id is written as the text null.
     */
    public static String buildUrlPackageParams(Feed feed, int tabId) {
        return String.format(Locale.US, "photo_id=%s&photo_type=%s&author_id=%s"
                        + "&llsid=%s&exp_tag=%s&tab_id=%s",
                feed.getPhoto().photoId,
                feed.getPhoto().type,
                feed.getUser().getId(),
                feed.hasPassBack() ? feed.getPassBack().llsid : "0",
                feed.hasPassBack() ? feed.getPassBack().expTag : "",
                String.valueOf(tabId));
    }

    /**
     * Builds the share click as a ClickEvent by hand and sends it straight to LogManager instead
     * of through the KwaiEvent builders. That way it also carries the referring url and element
     * packages that LogManager holds at call time.
     */
    public static void logShareClick(int tabId, Feed feed) {
        UrlPackage urlPackage = new UrlPackage();
        urlPackage.page = 285;
        urlPackage.subPages = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId);
        urlPackage.params = buildUrlPackageParams(feed, tabId);

        ElementPackage elementPackage = new ElementPackage();
        elementPackage.name = "single_feed_share_click";
        elementPackage.action = 33;

        PhotoPackage contentInfo = new PhotoPackage();
        // nullToEmpty keeps the photo id from being null in the package. No author id, expTag or
        // llsid is set, unlike in buildContentPackage.
        contentInfo.photoId = StringUtils.nullToEmpty(feed.getPhoto().photoId);
        ContentPackage contentPackage = new ContentPackage();
        contentPackage.photoPackage = contentInfo;

        ClickEvent clientLog = new ClickEvent();
        clientLog.type = 1;
        clientLog.urlPackage = urlPackage;
        clientLog.elementPackage = elementPackage;
        clientLog.contentPackage = contentPackage;
        // The refer packages are read from LogManager's last recorded state, so their content
        // depends on whatever was logged before this call.
        clientLog.referUrlPackage = LogManager.getInstance().currentUrlPackage;
        clientLog.referElementPackage = LogManager.getInstance().currentElementPackage;
        // The playback fields in extraMessage are always the fixed values 0 and false here; no
        // measured duration reaches this event.
        clientLog.extraMessage = String.format(
                "{\"duration\":\"%s\",\"played_duration\":\"%s\",\"is_stalled\":\"%s\",\"is_cached\":\"%s\","
                        + "\"cached_duration\":\"%s\"}",
                0L,
                0L,
                false,
                false,
                0);
        LogManager.getInstance().log(clientLog);
    }

    /**
     * Builds the photo content package attached to most feed events. expTag joins the photo id and
     * the pass-back expTag with an arrow: photo 123 with expTag abc gives 123->abc, and without a
     * pass-back 123->. llsid falls back to "0" as in buildUrlPackageParams, and type is always 1
     * whatever the photo's own type is.
     */
    public static ContentPackage buildContentPackage(Feed feed) {
        PhotoPackage contentInfo = new PhotoPackage();
        contentInfo.photoId = StringUtils.nullToEmpty(feed.getPhoto().photoId);
        contentInfo.expTag = StringUtils.nullToEmpty(feed.getPhoto().photoId
                + "->"
                + (feed.hasPassBack() ? feed.getPassBack().expTag : "")
        );
        contentInfo.llsid = StringUtils.nullToEmpty(feed.hasPassBack() ? feed.getPassBack().llsid : "0");
        contentInfo.type = 1;
        // nullToEmpty turns a null user id into an empty string here, whereas
        // buildUrlPackageParams writes a null id as the text null.
        contentInfo.userId = StringUtils.nullToEmpty(feed.getUser().getId());
        ContentPackage contentPackage = new ContentPackage();
        contentPackage.photoPackage = contentInfo;
        return contentPackage;
    }
}
