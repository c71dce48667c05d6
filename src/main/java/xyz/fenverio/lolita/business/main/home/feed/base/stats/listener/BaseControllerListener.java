/*
 * Adds a subclass hook after the inherited a has done its tab check and reporting.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.stats.listener;

import android.graphics.drawable.Animatable;

import com.facebook.imagepipeline.f.f;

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
  public final void a(String id, f image, Animatable animatable) {
    super.a(id, image, animatable);
    // Runs even when super.a returned early for another tab, so subclasses cannot assume a report
    // was sent.
    afterFinalImageSet();
  }

  /**
   * @description 图片最终设置完成并上报之后调用
   */
  public abstract void afterFinalImageSet();
}
