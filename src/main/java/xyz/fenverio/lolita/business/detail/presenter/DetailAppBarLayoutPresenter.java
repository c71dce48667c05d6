/*
 * Presenter for the detail page's app bar. It registers offset listeners into the view proxy's
 * mListeners list and creates that list on first use.
 */
package xyz.fenverio.lolita.business.detail.presenter;

import android.os.Looper;
import android.support.design.widget.AppBarLayout;

import cn.xuhao.android.lib.mvp.BasePresenter;

import java.util.ArrayList;

import xyz.fenverio.lolita.business.detail.viewproxy.DetailAppBarLayoutViewProxy;

/**
 * Detail 顶部 相关 Presenter
 */
public class DetailAppBarLayoutPresenter extends BasePresenter<DetailAppBarLayoutViewProxy> {

  public DetailAppBarLayoutPresenter(DetailAppBarLayoutViewProxy appBarLayoutViewProxy) {
    super(appBarLayoutViewProxy);
  }

  /**
   * 添加 offset 监听
   *
   * @param listener 监听
   */
  public final void addOffsetListener(AppBarLayout.OnOffsetChangedListener listener) {
    // addOffsetListener 必须在主线程执行
    if (Looper.myLooper() != Looper.getMainLooper()) {
      // The listener list is modified without any locking, so registration is limited to the main
      // thread; a call from any other thread throws.
      throw new RuntimeException("需要主线程运行");
    }

    if (mView.mListeners == null) {
      mView.mListeners = new ArrayList<>();
    }
    // Null listeners and listeners already in the list are ignored, so repeated registration adds
    // no duplicates.
    if (listener != null && !mView.mListeners.contains(listener)) {
      mView.mListeners.add(listener);
    }
  }
}
