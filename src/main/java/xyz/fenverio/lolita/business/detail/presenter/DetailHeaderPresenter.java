/*
 * Builds the detail page header for one feed. On creation it decides from the photo type whether
 * the header is a video and sets the container's minimum height to match. It then inflates the
 * layout registered for that type into the container and creates the type-specific view proxy and
 * item presenter. For videos, the new view proxy is also registered with the app bar presenter as
 * an offset listener, so the header follows app bar scrolling.
 */
package xyz.fenverio.lolita.business.detail.presenter;

import android.view.LayoutInflater;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.detail.viewproxy.BaseDetailHeaderItemViewProxy;
import xyz.fenverio.lolita.business.detail.viewproxy.DetailHeaderViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;

/**
 * Detail 顶部视图 相关 Presenter
 */
public class DetailHeaderPresenter extends BasePresenter<DetailHeaderViewProxy> {
  private int mTabId;
  private Feed mFeed;
  private String mSource;
  private BaseDetailHeaderItemViewProxy mHeaderItemViewProxy;

  // 是否为 video 类型，video 类型需要配合双层滑动
  private boolean mDependentCustomScroll;

  private DetailAppBarLayoutPresenter mAppBarLayoutPresenter;

  /**
   * 构造函数
   *
   * @param view view Detail 顶部视图的 View
   * @param feed feed
   * @param tabId tabId
   * @param source source
   * @param detailAppBarLayoutPresenter 为了在 onCreate 添加 offsetListener 保存的 detailAppBarLayoutPresenter
   */
  public DetailHeaderPresenter(DetailHeaderViewProxy view, Feed feed, int tabId,
      String source, DetailAppBarLayoutPresenter detailAppBarLayoutPresenter) {
    super(view);

    mFeed = feed;
    mTabId = tabId;
    mSource = source;
    mAppBarLayoutPresenter = detailAppBarLayoutPresenter;
  }

  /**
   * 初始化 UI
   * 需要做的工作：
   * ①根据 type 加载 UI
   * ②根据 type 创建 Presenter
   */
  @Override
  public void onCreate() {
    super.onCreate();

    //根据 photo 的 type 判断是否为 video
    if (mFeed.getPhoto().type != Feed.Photo.Type.VIDEO.ordinal()) {
      mDependentCustomScroll = false;
    } else {
      mDependentCustomScroll = true;
    }

    // 针对 video，重新指定最小高度
    if (mDependentCustomScroll) {
      // Videos get the configured minimum height. Every other type resets it to 0, which overrides
      // any minimum set before.
      mView.mView.setMinimumHeight(mView.getContext().getResources()
          .getDimensionPixelSize(R.dimen.detail_video_min_height));
    } else {
      mView.mView.setMinimumHeight(0);
    }

    // The item presenter receives this clone, not mFeed.
    Feed feed = mFeed.clone();
    // ①根据 type 加载 UI
    int  type = feed.getPhoto().type;
    int layoutId = DetailActivity.sHeaderLayoutIds.get(type, 0);
    // 0 is the lookup default for an unregistered type. Both 0 and -1 skip inflation and leave any
    // existing children in place.
    if (layoutId != 0 && layoutId != -1) {
      // Existing children are cleared first, so calling onCreate again does not stack a second
      // header layout.
      if (mView.mView.getChildCount() > 0) {
        mView.mView.removeAllViews();
      }
      LayoutInflater.from(mView.mView.getContext()).inflate(layoutId, mView.mView);
    }
    // ②根据 type 创建 Presenter
    int viewProxyId = mView.getAndroidView().getId();
    mHeaderItemViewProxy =
        BaseDetailHeaderItemViewProxy.create(type, (BaseActivity) mView.getContext(), viewProxyId);
    // This factory is keyed by the same type code as the layout lookup and the view proxy factory.
    BaseDetailHeaderItemPresenter.create(type, mHeaderItemViewProxy, feed, mTabId, mSource);
    // video 类型需要配合双层滑动动效，添加对 offset 的监听
    if (mDependentCustomScroll) {
      // This must run on the main thread, because addOffsetListener throws otherwise. The view
      // proxy itself is registered as the listener.
      mAppBarLayoutPresenter.addOffsetListener(mHeaderItemViewProxy);
    }
  }
}
