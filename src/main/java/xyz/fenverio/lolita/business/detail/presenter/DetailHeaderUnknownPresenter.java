/*
 * Fallback header presenter that the factory returns when reflective construction throws. It adds
 * nothing, so the base class only sizes the view, resolves the thumbnail URL and binds no content.
 */
package xyz.fenverio.lolita.business.detail.presenter;

import xyz.fenverio.lolita.business.detail.viewproxy.DetailHeaderUnknownViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;

public class DetailHeaderUnknownPresenter extends BaseDetailHeaderItemPresenter<DetailHeaderUnknownViewProxy> {
  public DetailHeaderUnknownPresenter(DetailHeaderUnknownViewProxy headerUnknownViewProxy, Feed feed, int tabId,
      String source) {
    super(headerUnknownViewProxy, feed, tabId, source);
  }
}
