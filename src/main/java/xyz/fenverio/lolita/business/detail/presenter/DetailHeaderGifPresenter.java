/*
 * Header presenter for GIF posts. After the base class sizes the header, it reports a video-end
 * event and loads the thumbnail URL into the image view. Animation autoplay is off, and decoding
 * is sized to the computed width and height. A static helper toggles an Animatable between running
 * and stopped and switches a companion view's visibility to match.
 */
package xyz.fenverio.lolita.business.detail.presenter;

import android.graphics.drawable.Animatable;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;

import xyz.fenverio.lolita.business.detail.event.DetailEventReporter;
import xyz.fenverio.lolita.business.detail.viewproxy.DetailHeaderGifViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;

public class DetailHeaderGifPresenter
    extends BaseDetailHeaderItemPresenter<DetailHeaderGifViewProxy> {

  public DetailHeaderGifPresenter(DetailHeaderGifViewProxy detailHeaderGifViewProxy, Feed feed,
      int tabId, String source) {
    super(detailHeaderGifViewProxy, feed, tabId, source);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // This fires after super.onCreate, so the header is already sized and bound when the event is
    // reported.
    DetailEventReporter.reportVideoEnd(mTabId, mFeed);
  }

  /**
   * 实现父类方法 加载 Gif 内容
   */
  @Override
  protected final void bindContent() {
    KwaiImageView imageView = mView.mKwaiImageView;
    // Autoplay is disabled, so the GIF stays still until toggleAnimation starts it. Decoding is
    // resized to mWidth x mHeight, which the base class computed before calling bindContent.
    KwaiImg.with(imageView)
        .setScaleType(ScalingUtils.ScaleType.FIT_XY)
        .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
        .setCacheType(IConfig.CacheType.FULL_CACHE)
        .setAutoPlayAnimations(false)
        .setResizeOptions(new ResizeOptions(mWidth, mHeight))
        .load(mThumbnailUrlStr)
        .into(imageView);

  }

  /**
   * 切换动画的播放状态
   *
   * @param animatable 待操作的 Animatable 实例
   */
  public static void toggleAnimation(View view, Animatable animatable) {
    // A null animatable leaves both the animation and the view unchanged.
    if (animatable == null) {
      return;
    }
    // A running animation is stopped and the view is made VISIBLE; a stopped one is started and
    // the view made INVISIBLE. As a result, the view is visible exactly while the animation is not
    // playing.
    if (animatable.isRunning()) {
      animatable.stop();
      view.setVisibility(View.VISIBLE);
    } else {
      animatable.start();
      view.setVisibility(View.INVISIBLE);
    }
  }

}
