/*
 * Static helpers that send detail-page analytics through the KwaiEvent legacy builders: play and
 * resume clicks, the play-completed exposure, shares, video playback stats, and clicks that carry
 * the login state. Most reports describe the feed with buildParams and buildContentPackage, so
 * every event carries the same photo, author, llsid, exp_tag and tab_id data. The position
 * argument is always reported as tab_id. When a feed has no pass-back, llsid falls back to "0" and
 * exp_tag to an empty string. Every method reads feed.getPhoto() and feed.getUser() without
 * checks, so both must be present.
 */
package xyz.fenverio.lolita.business.detail.event;

import com.android.kwai.event.KwaiEvent;
import com.kuaishou.protobuf.log.content.model.nano.ClientContent.ContentPackage;
import com.kuaishou.protobuf.log.content.model.nano.ClientContent.PhotoPackage;
import com.kuaishou.protobuf.log.event.model.nano.ClientEvent.ElementPackage;
import com.kuaishou.protobuf.log.event.model.nano.ClientEvent.UrlPackage;
import com.yxcorp.gifshow.log.utils.StringUtils;

import java.util.Locale;

import xyz.fenverio.lolita.business.login.helper.LoginHelper;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.data.ImageUrls;

/**
 * 埋点上报
 */
public final class DetailEventReporter {

    /**
     * play按钮点击
     *
     * @param position 作品所在模块id
     * @param feed {@link Feed}
     */
    public static void reportPlayClick(int position, Feed feed) {
        // Uses the same page value 286 and the same params and content as the other reports on
        // this page; only the element name and action differ from the resume click.
        KwaiEvent.getIns().legacy().clickEvent()
                .elementPackageName("single_feed_detail_photo_play")
                .elementPackageType(1)
                .elementPackageAction(805)
                .urlPackagePage(286)
                .urlPackageParams(buildParams(feed, position))
                .contentPackage(buildContentPackage(feed))
                .log();
    }

    /**
     * resume按钮点击
     *
     * @param position 作品所在模块id
     * @param feed {@link Feed}
     */
    public static void reportResumeClick(int position, Feed feed) {
        KwaiEvent.getIns().legacy().clickEvent()
                .elementPackageName("single_feed_detail_photo_resume")
                .elementPackageType(1)
                .elementPackageAction(324)
                .urlPackagePage(286)
                .urlPackageParams(buildParams(feed, position))
                .contentPackage(buildContentPackage(feed))
                .log();
    }

    /**
     * play完成曝光
     *
     * @param position 作品所在模块id
     * @param feed {@link Feed}
     */
    public static void reportPlayCompleted(int position, Feed feed) {
        KwaiEvent.getIns().legacy().showEvent()
                .elementPackageName("play_completed_show")
                .elementPackageType(1)
                .urlPackagePage(286)
                .urlPackageParams(buildParams(feed, position))
                .contentPackage(buildContentPackage(feed))
                .log();
    }

    /**
     * 分享上报
     *
     * @param position 作品所在模块id
     * @param feed {@link Feed}
     */
    public static void reportShare(int position, Feed feed) {
        // A video photo is sent with contentType 2 and anything else with 3. The urlParams JSON
        // keeps every cost field at "0" and is_back at false. For example, a video at position 5
        // gives video_format "video" and tab_id "5".
        KwaiEvent.getIns().legacy().shareEvent()
                .source(11)
                .status(3)
                .contentType(feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()
                        ? 2 : 3)
                .authorId(feed.getUser().getId())
                .photoId(feed.getPhoto().photoId)
                .expTag(feed.hasPassBack() ? feed.getPassBack().expTag : "")
                .urlParams(String.format(Locale.ENGLISH, "{\"video_format\":\"%s\","
                                + "\"connection_cost\":\"%s\",\"callback_cost\":\"%s\","
                                + "\"download_cost\":\"%s\",\"watermark_cost\":\"%s\","
                                + "\"change_fail_reason\":\"%s\",\"tab_id\":\"%s\",\"is_back\":\"%s\"}",
                        feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()
                                ? "video" : "image",
                        "0",
                        "0",
                        "0",
                        "0",
                        "",
                        String.valueOf(position),
                        false))
                .log();
    }

    /**
     * Video播放统计
     *
     * @param position 作品所在模块id
     * @param feed {@link Feed}
     * @param playedDuration 播放时间
     * @param bufferDuration 缓冲时长
     */
    public static void reportVideoStat(int position,
            Feed feed,
            long playedDuration,
            long bufferDuration) {

        UrlPackage urlPackage = new UrlPackage();
        urlPackage.category = 4;
        urlPackage.page = 286;
        urlPackage.url = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", position);
        urlPackage.params = buildParams(feed, position);

        long videoSize = 0;
        try {
            // The photo's duration arrives as a string. "15000" becomes 15000, while an empty,
            // null or non-numeric value throws, is caught, and leaves the reported duration at 0.
            videoSize = Long.parseLong(feed.getPhoto().duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The played and buffer durations are passed through exactly as the caller measured them.
        // The play URL is the photo's media URL.
        KwaiEvent.getIns().legacy().videoStatEvent()
                .mediaType(1)
                .duration(videoSize)
                .bufferDuration(bufferDuration)
                .playedDuration(playedDuration)
                .playUrl(feed.getPhoto().url)
                .sPhotoId(feed.getPhoto().photoId)
                .urlPackage(urlPackage)
                .log();
    }

    /**
     * mediaType为2的videoStat上报
     *
     * @param position 作品所在模块id
     * @param feed {@link Feed}
     */
    public static void reportVideoEnd(int position, Feed feed) {
        // Unlike reportVideoStat, this uses category 9 and sends only mediaType 2, the photo ID
        // and the URL package, with no durations or play URL.
        UrlPackage urlPackage = new UrlPackage();
        urlPackage.category = 9;
        urlPackage.page = 286;
        urlPackage.url = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", position);
        urlPackage.params = buildParams(feed, position);
        KwaiEvent.getIns().legacy().videoStatEvent()
                .mediaType(2)
                .sPhotoId(feed.getPhoto().photoId)
                .urlPackage(urlPackage)
                .log();
    }

    /**
     * 构造urlPackage
     *
     * @param position 作品所在模块id
     */
    public static UrlPackage buildUrlPackage(int position) {
        // Sets only page and url, leaving category and params unset, unlike the packages built
        // inside the report methods.
        UrlPackage urlPackage = new UrlPackage();
        urlPackage.page = 286;
        urlPackage.url = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", position);
        return urlPackage;
    }


    /**
     * 登录状态上报
     *
     * @param action 操作名称
     * @param type 操作类型
     * @param feed {@link Feed}
     * @param position 作品所在模块id
     */
    public static void reportLoginState(String action, int type, Feed feed, int position) {
        //url信息
        UrlPackage urlPackage = new UrlPackage();
        urlPackage.category = 9;
        urlPackage.page = 286;
        urlPackage.url = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", position);
        urlPackage.params = buildParams(feed, position);

        //操作信息
        ElementPackage elementPackage = new ElementPackage();
        // The action and type come from the caller rather than a fixed element name, so one method
        // serves every login-gated action.
        elementPackage.action2 = action;
        elementPackage.type = type;
        // The login state is read when this method runs, so the report reflects whether the user
        // was logged in at the moment of the action.
        ContentPackage contentPackage = buildContentPackage(feed);

        //点击事件，附带登录状态
        KwaiEvent.getIns().legacy().clickEvent()
                .type(1)
                .extraMessage(LoginHelper.LoginManager.getInstance().isLoggedIn()
                        ? "login" : "logout")
                .urlPackage(urlPackage)
                .elementPackage(elementPackage)
                .contentPackage(contentPackage)
                .log();
    }

    /**
     * 拼接url参数
     *
     * @param feed {@link Feed}
     * @param position 作品所在模块id
     */
    public static String buildParams(Feed feed, int position) {
        // Builds a query-style string. For example, photoId "123", type 0, author "9", no
        // pass-back and position 2 give
        // "photo_id=123&photo_type=0&author_id=9&llsid=0&exp_tag=&tab_id=2". Nulls are not
        // replaced here, so a null field is printed as "null".
        return String.format(Locale.US,
                "photo_id=%s"
                        + "&photo_type=%s"
                        + "&author_id=%s"
                        + "&llsid=%s"
                        + "&exp_tag=%s"
                        + "&tab_id=%s",
                feed.getPhoto().photoId,
                feed.getPhoto().type,
                feed.getUser().getId(),
                feed.hasPassBack() ? feed.getPassBack().llsid : "0",
                feed.hasPassBack() ? feed.getPassBack().expTag : "",
                String.valueOf(position)
        );
    }

    /**
     * content信息
     *
     * @param feed {@link Feed}
     */
    public static ContentPackage buildContentPackage(Feed feed) {
        PhotoPackage contentItem = new PhotoPackage();
        contentItem.type = 1;
        // Each value passes through StringUtils.nullToEmpty before being set on the PhotoPackage.
        // The same "0" and empty-string fallbacks as buildParams apply when the feed has no
        // pass-back.
        contentItem.expTag = StringUtils.nullToEmpty(feed.hasPassBack() ? feed.getPassBack().expTag : "");
        contentItem.llsid = StringUtils.nullToEmpty(feed.hasPassBack() ? feed.getPassBack().llsid : "0");
        contentItem.photoId = StringUtils.nullToEmpty(feed.getPhoto().photoId);
        contentItem.authorId = StringUtils.nullToEmpty(feed.getUser().getId());

        ContentPackage contentPackage
                = new ContentPackage();
        contentPackage.photoPackage = contentItem;
        return contentPackage;
    }
}
