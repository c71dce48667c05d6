/*
 * Adds a subclass hook after the inherited onFinalImageSet has done its tab check and reporting.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.stats.listener;

import android.graphics.drawable.Animatable;

import com.facebook.imagepipeline.image.ImageInfo;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.event.ItemPosition;

/**
 * @description 真实曝光打点之后回调子类
 */

public abstract class BaseControllerListener extends FeedControllerListener {

  public BaseControllerListener(Feed feed, ItemPosition coldStartEndTime, int tabId) {
    super(feed, coldStartEndTime, tabId);
  }

  @Override
  public final void onFinalImageSet(String id, ImageInfo image, Animatable animatable) {
    super.onFinalImageSet(id, image, animatable);
    // Runs even when super.onFinalImageSet returned early for another tab, so subclasses cannot assume a report
    // was sent.
    onFinalImageSet();
  }

  /**
   * @description 图片最终设置完成并上报之后调用
   */
  public abstract void onFinalImageSet();
}
