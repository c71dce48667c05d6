/*
 * Presenter for the color tab's root view; it adds nothing beyond the base lifecycle.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.color.viewproxy.ColorRootViewProxy;

public class ColorRootPresenter extends BasePresenter<ColorRootViewProxy> {
  public ColorRootPresenter(ColorRootViewProxy viewProxy) {
    super(viewProxy);
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }
}
