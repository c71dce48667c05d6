/*
 * Sends a real-show event and then a video stat event for one feed cover when callback a fires,
 * but only if this listener's tab is the tab currently stored in the cache. The cover timings come
 * from the ItemPosition shared with FeedRequestListener and are read through toData at report
 * time, so they reflect whatever that listener recorded before a was called.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.stats.listener;

import android.graphics.drawable.Animatable;

import cn.xuhao.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.kuaishou.protobuf.log.event.model.nano.ClientEvent;

import java.util.Locale;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.event.FeedStatsReporter;
import xyz.fenverio.lolita.business.main.home.feed.base.event.ItemPosition;
import xyz.fenverio.lolita.business.main.home.feed.base.event.RealShowLogParams;
import xyz.fenverio.lolita.framework.data.ImageUrls;

/**
 * @description 用于真实曝光打点和视频统计事件的上报
 */
public class FeedControllerListener extends com.facebook.drawee.controller.BaseControllerListener<ImageInfo> {

  private ItemPosition timing;
  private Feed feed;
  private int tabId;

  public FeedControllerListener(Feed feed, ItemPosition timing, int tabId) {
    this.feed = feed;
    this.timing = timing;
    this.tabId = tabId;
  }

  @Override
  public void onFinalImageSet(String id, ImageInfo image, Animatable anim) {
    Integer cur_tabId = CacheStorage.getInstance().get("CACHE_CURRENT_TAB_ID", null);
    // The null check must come first because the comparison unboxes cur_tabId; a missing or
    // different cached tab drops both events.
    if (cur_tabId == null || this.tabId != cur_tabId) {
      // Current showing tab is different, just ignore the real show.
      L.i("RealShowLog_onFinalImageSet", "not the current tab real show ignore it."
          + " currentId:" + cur_tabId + " tabId:" + this.tabId + " url:" + feed.getPhoto().coverUrl);
      return;
    }

    try {
      // Everything below sits in one try: a failed photo or author id parse skips both events, and
      // the video stat event is never sent unless the real-show event was sent first.
      RealShowLogParams args = timing.toData();

      // Builds photoId, then "->", then the pass-back expTag, e.g. "42->" when the feed has no
      // pass-back.
      String expTag = feed.getPhoto().photoId + "->" +
          (feed.hasPassBack() ? feed.getPassBack().expTag : "");

      KwaiEvent.getIns().legacy().realShowEvent()
          .showPosition(args.position)
          .showIndexPlusOne(args.position + 1)
          .feedType(1)
          .photoId(Long.valueOf(feed.getPhoto().photoId))
          .authorId(Long.valueOf(feed.getUser().getId()))
          .expTag(expTag)
          .llsid(parsePassBackId())
          .coverDecodeMs(args.decodeMs)
          .coverFormat(args.coverFormat)
          .coverResolution(args.coverResolution)
          .coverDownloadCostMs(args.fetchMs)
          .coverSize(args.coverSize)
          .log();

      L.i("RealShowLog_onFinalImageSet", args.toString() +
          " currentId:" + cur_tabId + " url:" + feed.getPhoto().coverUrl);

      // The tab id, not the item position, goes into the url and the url package params.
      int pos = tabId;
      ClientEvent.UrlPackage urlPackage = new ClientEvent.UrlPackage();
      urlPackage.category = 9;
      urlPackage.page = 285;
      urlPackage.url = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", pos);
      urlPackage.params = FeedStatsReporter.buildUrlPackageParams(feed, pos);
      KwaiEvent.getIns().legacy().videoStatEvent()
          .mediaType(2)
          .sPhotoId(feed.getPhoto().photoId)
          .urlPackage(urlPackage)
          .log();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private Long parsePassBackId() {
    // Stays 0 when there is no pass-back or its llsid is null or not a number; the exception is
    // printed, not thrown.
    Long llsid = 0L;
    try {
      String llsidStr = feed.hasPassBack() ? feed.getPassBack().llsid : "0";
      llsid = Long.valueOf(llsidStr);
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    return llsid;
  }

}
