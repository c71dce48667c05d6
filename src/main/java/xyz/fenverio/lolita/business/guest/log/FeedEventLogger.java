/*
 * Static helpers that build and send analytics events about a single feed item through KwaiEvent's
 * legacy loggers. They cover click events carrying a message, the pull-down click, share start and
 * failure, and media download failure. Item data comes from the photo, the user and the optional
 * pass-back, with llsid "0" and an empty expTag when no pass-back exists. buildPhotoParams and
 * buildContentPackage return reusable pieces, and FeedRealShowListener also calls
 * buildPhotoParams.
 */
package xyz.fenverio.lolita.business.guest.log;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.TaskEventLogger;
import com.kuaishou.protobuf.log.content.model.nano.ClientContent.ContentPackage;
import com.kuaishou.protobuf.log.content.model.nano.ClientContent.MessagePackage;
import com.kuaishou.protobuf.log.content.model.nano.ClientContent.PhotoPackage;
import com.kuaishou.protobuf.log.event.model.nano.ClientEvent.ElementPackage;
import com.kuaishou.protobuf.log.event.model.nano.ClientEvent.ResultPackage;
import com.kuaishou.protobuf.log.event.model.nano.ClientEvent.UrlPackage;
import com.yxcorp.gifshow.log.utils.StringUtils;

import java.util.Locale;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;

public final class FeedEventLogger {

  /**
   * Both branches log on page 4 with the same message package. They differ only in element action:
   * 31 when isBan is true, 32 otherwise.
   */
  public static void logClickWithExtra(boolean isBan, String message) {
    ContentPackage block = new ContentPackage();
    block.messagePackage = new MessagePackage();
    block.messagePackage.message = message;
    if (isBan) {
      KwaiEvent.getIns().legacy().clickEvent()
              .urlPackagePage(4)
              .elementPackageAction(31)
              .contentPackage(block)
              .log();
    } else {
      KwaiEvent.getIns().legacy().clickEvent()
              .urlPackagePage(4)
              .elementPackageAction(32)
              .contentPackage(block)
              .log();
    }
  }

  /**
   * Fixed event with no item data: type 8, element pull_down, action 801.
   */
  public static void logPullDownClick() {
    KwaiEvent.getIns().legacy().clickEvent()
            .type(8)
            .urlPackagePage(4)
            .elementPackageName("pull_down")
            .elementPackageAction(801)
            .log();
  }

  /**
   * Status 3 with content type 2 for a video and 3 otherwise. The urlParams JSON is filled with
   * constant costs of "0", an empty fail reason, tab -9999 and is_back "false", since %s renders
   * the boolean as text.
   */
  public static void logShareStart(Feed feed) {
    KwaiEvent.getIns().legacy().shareEvent()
            .status(3)
            .contentType(feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()
                    ? 2 : 3)
            .authorId(feed.getUser().getId())
            .photoId(feed.getPhoto().photoId)
            .expTag(feed.hasPassBack() ? feed.getPassBack().expTag : "")
            .urlParams(String.format(Locale.ENGLISH,
                    "{"
                            + "\"video_format\":\"%s\","
                            + "\"connection_cost\":\"%s\","
                            + "\"callback_cost\":\"%s\","
                            + "\"download_cost\":\"%s\","
                            + "\"watermark_cost\":\"%s\","
                            + "\"change_fail_reason\":\"%s\","
                            + "\"tab_id\":\"%s\","
                            + "\"is_back\":\"%s\""
                            + "}",
                    feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ? "video" : "image",
                    "0",
                    "0",
                    "0",
                    "0",
                    "",
                    "-9999",
                    false))
            .log();
  }

  /**
   * Same payload as logShareStart but with status 4 and the exception message as failure reason. e
   * must be non-null here, unlike in logDownloadFailure.
   */
  public static void logShareFailure(Feed feed, Exception e) {
    KwaiEvent.getIns().legacy().shareEvent()
            .status(4)
            .failureReason(e.getMessage())
            .contentType(feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()
                    ? 2 : 3)
            .authorId(feed.getUser().getId())
            .photoId(feed.getPhoto().photoId)
            .expTag(feed.hasPassBack() ? feed.getPassBack().expTag : "")
            .urlParams(String.format(Locale.ENGLISH,
                    "{"
                            + "\"video_format\":\"%s\","
                            + "\"connection_cost\":\"%s\","
                            + "\"callback_cost\":\"%s\","
                            + "\"download_cost\":\"%s\","
                            + "\"watermark_cost\":\"%s\","
                            + "\"change_fail_reason\":\"%s\","
                            + "\"tab_id\":\"%s\","
                            + "\"is_back\":\"%s\""
                            + "}",
                    feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal() ? "video" : "image",
                    "0",
                    "0",
                    "0",
                    "0",
                    "",
                    "-9999",
                    false))
            .log();
  }

  /**
   * Log download failure of a video or image.
   */
  public static void logDownloadFailure(Feed feed, long cost, Exception e) {
    UrlPackage url = new UrlPackage();
    url.category = 2;
    url.page = 4;
    url.pageUrl = String.format(Locale.ENGLISH,
            "ks://hot//single_feed/%d",
            -9999);
    url.params = FeedEventLogger.buildPhotoParams(feed);

    ElementPackage element;
    ResultPackage result;

    // The photo type picks the element and result pair. A video gives type 1 and download_video;
    // anything else gives type 2 and download_image.
    if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
      element = new ElementPackage();
      element.type = 1;
      element.name = "download_video";
      result = new ResultPackage();
      // A null exception still logs, with an empty error, for example
      // "rate=download_video&error=".
      result.message = "rate=download_video&error=" + (e != null ? e.getMessage() : "");
    } else {
      element = new ElementPackage();
      element.type = 2;
      element.name = "download_image";
      result = new ResultPackage();
      result.message = "rate=download_image&error=" + (e != null ? e.getMessage() : "");
    }

    element.value = 0.0;
    result.timeCost = cost;

    PhotoPackage photo = new PhotoPackage();
    photo.photoId = feed.getPhoto().photoId;
    // A non-numeric author id leaves authorId at its default, so the event is still sent.
    try {
      photo.authorId = Long.parseLong(feed.getUser().getId());
    } catch (NumberFormatException ignored) {
    }

    ContentPackage block = new ContentPackage();
    block.photoPackage = photo;

    ((TaskEventLogger) KwaiEvent.getIns().legacy().taskEvent()
            .action(2)
            .status(8)
            .urlPackage(url)
            .elementPackage(element)
            .resultPackage(result)
            .contentPackage(block))
            .log();
  }

  /**
   * For example, photo "12", type 0, user "7" and no pass-back give
   * "photo_id=12&photo_type=0&author_id=7&llsid=0&exp_tag=&tab_id=-9999". photo_type is the
   * numeric type value, not a name.
   */
  public static String buildPhotoParams(Feed feed) {
    return String.format(
            Locale.US, "photo_id=%s&photo_type=%s&author_id=%s&llsid=%s&exp_tag=%s&tab_id=%s",
            feed.getPhoto().photoId,
            feed.getPhoto().type,
            feed.getUser().getId(),
            feed.hasPassBack() ? feed.getPassBack().llsid : "0",
            feed.hasPassBack() ? feed.getPassBack().expTag : "",
            "-9999");
  }

  /**
   * Uses the same photo-id-plus-expTag join as the real-show event and the same "0" llsid
   * fallback. The photo package type is always 1.
   */
  public static ContentPackage buildContentPackage(Feed feed) {
    PhotoPackage photo = new PhotoPackage();
    photo.photoId = StringUtils.emptyIfNull(feed.getPhoto().photoId);
    photo.expTag = StringUtils.emptyIfNull(feed.getPhoto().photoId
            + "->" + (feed.hasPassBack() ? feed.getPassBack().expTag : ""));
    photo.llsid = StringUtils.emptyIfNull(feed.hasPassBack() ? feed.getPassBack().llsid : "0");
    photo.type = 1;
    photo.userId = StringUtils.emptyIfNull(feed.getUser().getId());
    ContentPackage routePackage = new ContentPackage();
    routePackage.photoPackage = photo;
    return routePackage;
  }
}
