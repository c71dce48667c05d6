/*
 * Header presenter for still images. It relies on the base class for sizing, then reports a
 * video-end event and loads the thumbnail into the image view. The load stretches the image to
 * fit, uses the full cache, and decodes at the computed width and height.
 */
package xyz.fenverio.lolita.business.detail.presenter;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;

import xyz.fenverio.lolita.business.detail.event.DetailEventReporter;
import xyz.fenverio.lolita.business.detail.viewproxy.DetailHeaderImgViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;

public class DetailHeaderImgPresenter
    extends BaseDetailHeaderItemPresenter<DetailHeaderImgViewProxy> {

  public DetailHeaderImgPresenter(DetailHeaderImgViewProxy detailHeaderImgViewProxy, Feed feed,
      int tabId, String source) {
    super(detailHeaderImgViewProxy, feed, tabId, source);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // This is reported after super.onCreate, so the header has already been sized and bound.
    DetailEventReporter.reportVideoEnd(mTabId, mFeed);
  }

  /**
   * 实现父类方法 加载 Img 内容
   */
  @Override
  protected final void bindContent() {
    KwaiImageView imageView = mView.mView;

    // FIT_XY stretches the image to the view, whose height the base class set to mHeight. The
    // resize options decode the bitmap at that same size.
    KwaiImg.with(imageView)
        .setScaleType(ScalingUtils.ScaleType.FIT_XY)
        .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
        .setCacheType(IConfig.CacheType.FULL_CACHE)
        .setAutoPlayAnimations(false)
        .setResizeOptions(new ResizeOptions(mWidth, mHeight))
        .load(mThumbnailUrlStr)
        .into(imageView);

  }

}
