/*
 * Sends the real-show event for one feed cover when callback a fires, using the timings
 * FeedRequestListener left in the shared ItemPosition. It follows the same flow as
 * FeedControllerListener, without the trailing video stat event. Nothing is sent unless the cached
 * current tab id equals this listener's tabId.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.stats.listener;

import android.graphics.drawable.Animatable;

import cn.xuhao.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.event.ItemPosition;
import xyz.fenverio.lolita.business.main.home.feed.base.event.RealShowLogParams;
import xyz.fenverio.lolita.framework.data.ImageUrls;

/**
 * @description 实现Facebook 加载封面图片的回调。
 */
public final class CoverLoadListener extends BaseControllerListener<ImageInfo> {

  private ItemPosition timing;
  private Feed feed;
  private int tabId;

  public CoverLoadListener(Feed feed, ItemPosition timing, int tabId) {
    this.feed = feed;
    this.timing = timing;
    this.tabId = tabId;
  }

  @Override
  public final void onFinalImageSet(String id, ImageInfo image, Animatable animatable) {
    Integer cur_tabId = CacheStorage.getInstance().get("CACHE_CURRENT_TAB_ID", null);
    // The cached tab id is checked for null before the unboxing comparison; in either failing case
    // the cover url is logged and the method returns.
    if (cur_tabId == null || this.tabId != cur_tabId) {
      // Current showing tab is different, just ignore the real show.
      L.i("RealShowLog_onFinalImageSet", "not the current tab real show ignore it."
          + " currentId:" + cur_tabId + " tabId:" + this.tabId + " url:" + feed.getPhoto().coverUrl);
      return;
    }

    try {
      // toData reads the ItemPosition as it is now, so if decoding has not reported yet, decode
      // time is 0 and the format is empty.
      RealShowLogParams args = timing.toData();

      String expTag = feed.getPhoto().photoId + "->" +
          (feed.hasPassBack() ? feed.getPassBack().expTag : "");

      // showIndexPlusOne is position + 1, so the first item, position 0, is reported as 1.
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
    } catch (Exception e) {
      // A failed photo or author id parse ends here, so the event is not logged and only the stack
      // trace is printed.
      e.printStackTrace();
    }

  }

  private Long parsePassBackId() {
    // Falls back to 0 when there is no pass-back or its llsid is null or unparsable.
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
