package xyz.fenverio.lolita.framework.widge.topbar.presenter;

import cn.xuhao.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.framework.widge.topbar.viewproxy.ReturnableTopBarViewProxy;

/**
 * Pairs with the returnable top bar; the bar's view proxy handles the back click itself.
 */
public class ReturnableTopBarPresenter extends BasePresenter<ReturnableTopBarViewProxy> {

  public ReturnableTopBarPresenter(ReturnableTopBarViewProxy view) {
    super(view);
  }
}
