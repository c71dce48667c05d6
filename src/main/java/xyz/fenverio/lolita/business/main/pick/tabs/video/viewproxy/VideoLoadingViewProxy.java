/*
 * Binds a plain View from the given fragment layout to a VideoLoadingPresenter through the
 * ViewProxy base class, adding no behaviour of its own.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.video.viewproxy;

import android.view.View;

import cn.xuhao.android.lib.fragment.BaseFragment;
import cn.xuhao.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.main.pick.tabs.video.presenter.VideoLoadingPresenter;

/**
 * Loading的ViewProxy
 */
public class VideoLoadingViewProxy extends ViewProxy<VideoLoadingPresenter, View> {
  public VideoLoadingViewProxy(BaseFragment fragment, int fragmentLayout) {
    super(fragment, fragmentLayout);
  }
}
