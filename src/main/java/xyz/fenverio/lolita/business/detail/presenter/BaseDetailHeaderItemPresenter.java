/*
 * Base class for the presenters that fill the detail page header with one kind of media. A static
 * factory looks up the presenter class registered for a photo type code and builds it by
 * reflection. If reflection throws, it falls back to the unknown-type presenter. On creation the
 * photo is scaled to the screen width, and the header view's height is set from the result, with a
 * floor for videos. Then loadThumbnailUrl and bindContent run in that order, so subclasses can
 * bind using mWidth, mHeight and mThumbnailUrlStr.
 */
package xyz.fenverio.lolita.business.detail.presenter;

import android.view.View;
import android.view.ViewGroup;

import cn.xuhao.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.detail.viewproxy.BaseDetailHeaderItemViewProxy;
import xyz.fenverio.lolita.business.detail.viewproxy.DetailHeaderUnknownViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.data.config.AppConfig;
import xyz.fenverio.lolita.framework.data.ImageUrls;

public abstract class BaseDetailHeaderItemPresenter<T extends BaseDetailHeaderItemViewProxy>
    extends BasePresenter<T> {

  protected Feed mFeed;
  protected int mTabId;
  protected String mSource;

  // 计算好的尺寸
  protected int mWidth;
  protected int mHeight;
  protected String mThumbnailUrlStr;

  // video 的最小展示高度
  protected int mMinHeight;

  /**
   * 创建用作内容item的实例
   *
   * @param code One of {@code Feed.Photo.Type.XXXX.ordinal()}
   * @param viewProxy DetailHeaderXXXItemViewProxy
   * @param feed feed
   * @return BaseDetaiHeaderXXXItemPresenter
   */
  public static BaseDetailHeaderItemPresenter create(int code,
      BaseDetailHeaderItemViewProxy viewProxy, Feed feed, int tabId, String source) {
    try {
      // A type with no registered class returns null rather than the fallback presenter, so
      // callers can receive null.
      Class presenterClass = DetailActivity.sHeaderPresenterClasses.get(code, null);
      if (presenterClass == null) {
        return null;
      }

      // The constructor is looked up by the runtime classes of the view proxy and the feed,
      // followed by int and String. A class lacking exactly that signature throws and ends in the
      // catch below.
      return (BaseDetailHeaderItemPresenter) presenterClass.getConstructor(viewProxy.getClass(), feed.getClass(),
          int.class, String.class).newInstance(viewProxy, feed, tabId, source);
    } catch (Exception e) {
      e.printStackTrace();
      // 反射失败 使用 DetailHeaderUnknownPresenter 做保护
      return new DetailHeaderUnknownPresenter((DetailHeaderUnknownViewProxy) viewProxy, feed,
          tabId, source);
    }
  }

  public BaseDetailHeaderItemPresenter(T view, Feed feed, int tabId, String source) {
    super(view);

    mFeed = feed;
    mTabId = tabId;
    mSource = source;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // 屏幕的实际宽度
    int deviceWidth = AppConfig.getScreenSize()[0];
    // 按屏幕的实际宽度 计算缩放后的宽高
    int finalHeight = mFeed.getPhoto().height;
    int originWidth = mFeed.getPhoto().width;
    // The scale maps the photo onto the screen width. For example, a 540x960 photo on a 1080-wide
    // screen gives scale 2.0, so mWidth is 1080 and mHeight is 1920; mWidth therefore lands at
    // about deviceWidth.
    double scale = deviceWidth / (originWidth * 1.0f);
    mWidth = (int) (originWidth * scale);
    mHeight = (int) (finalHeight * scale);

    // 针对 video，重新指定最小高度
    if (mFeed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
      // Only videos set mMinHeight. For other types it stays 0, so the floor below never changes
      // their height.
      mMinHeight = getContext().getResources()
          .getDimensionPixelSize(R.dimen.detail_video_min_height);
    }

    // 更新 feed 容器的实际高度
    // 计算后 mHeight 有可能比最小高度 mMinHeight 要小，此处给个下限
    View view = mView.getAndroidView();
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    // A video whose scaled height is below the minimum gets the minimum height; images always use
    // the scaled height.
    layoutParams.height = (mHeight < mMinHeight) ? mMinHeight : mHeight;
    view.setLayoutParams(layoutParams);

    // 加载缩略图
    loadThumbnailUrl();

    // 绑定内容
    bindContent();
  }

  /**
   * 加载缩略图 用于快速展示
   * 需要确保该方法在 {@link #bindContent()} 之前调用
   */
  protected void loadThumbnailUrl() {
    // This runs inside onCreate after the sizes are computed and before bindContent reads the URL.
    mThumbnailUrlStr = mFeed.getPhoto().coverUrl;
  }

  /**
   * 由子类处理的数据绑定
   */
  protected void bindContent() {
  }

}
