/*
 * Logs impression events once Fresco delivers a feed cover's final image. onFinalImageSet sends a
 * real-show event built from the item's RealShowInfo and the feed's photo, author and pass-back
 * fields. It then sends a video stat event whose URL package carries the tab id and
 * FeedEventLogger's photo params. Any exception is caught and printed, so a non-numeric id never
 * breaks image loading.
 */
package xyz.fenverio.lolita.business.guest.log;

import android.graphics.drawable.Animatable;

import cn.xuhao.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.kuaishou.protobuf.log.event.model.nano.ClientEvent.UrlPackage;

import java.util.Locale;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.event.ItemPosition;
import xyz.fenverio.lolita.business.main.home.feed.base.event.RealShowLogParams;

public final class FeedRealShowListener extends BaseControllerListener<ImageInfo> {

  private ItemPosition info;
  private Feed feed;
  private int tabId;

  @Override
  public final void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
    try {
      RealShowLogParams realShowParams = info.toData();
      // Joins the photo id and the pass-back expTag with "->". For example, photo 123 with tag ab
      // gives "123->ab"; without a pass-back the result is "123->".
      String expTag = feed.getPhoto().photoId
              + "->" + (feed.hasPassBack() ? feed.getPassBack().expTag : "");
      KwaiEvent.getIns().legacy().realShowEvent()
              .showPosition(realShowParams.position)
              .showIndexPlusOne(realShowParams.position + 1)
              .feedType(1)
              .photoId(Long.valueOf(feed.getPhoto().photoId))
              .authorId(Long.valueOf(feed.getUser().getId()))
              .expTag(expTag)
              .llsid(getLlsid())
              .coverDecodeMs(realShowParams.decodeMs)
              .coverFormat(realShowParams.coverFormat)
              .coverResolution(realShowParams.coverResolution)
              .coverDownloadCostMs(realShowParams.fetchMs)
              .coverSize(realShowParams.coverSize)
              .log();
      L.i("RealShowLog", "onFinalImageSet:" + realShowParams.toString());

      UrlPackage url = new UrlPackage();
      url.category = 9;
      url.page = 4;
      // tabId is fixed at -9999 by the constructor, so the page URL always ends in -9999.
      url.pageUrl = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d",
              tabId);
      url.params = FeedEventLogger.buildPhotoParams(feed);
      KwaiEvent.getIns().legacy()
              .videoStatEvent()
              .mediaType(2)
              .sPhotoId(feed.getPhoto().photoId)
              .urlPackage(url)
              .log();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public FeedRealShowListener(Feed feed, ItemPosition info) {
    this.feed = feed;
    this.info = info;
    tabId = -9999;
  }

  /**
   * Falls back to 0 when there is no pass-back. It also falls back to 0 when llsid is null or not
   * a number, since Long.valueOf throws NumberFormatException for both.
   */
  private Long getLlsid() {
    long llsid = 0;
    try {
      String id = feed.hasPassBack() ? feed.getPassBack().llsid : "0";
      llsid = Long.valueOf(id);
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    return llsid;
  }
}
