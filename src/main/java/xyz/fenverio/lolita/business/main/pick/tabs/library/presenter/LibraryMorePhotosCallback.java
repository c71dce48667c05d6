/*
 * Callback for a load-more request that advances the presenter's paging cursor and reports the
 * result through load-more events. It never touches the view.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.library.presenter;

import cn.xuhao.android.lib.event.EventPublish;

import com.android.kwai.foundation.network.IRpcService;

import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotosBean;

public final class LibraryMorePhotosCallback implements IRpcService.Callback<PickPhotosBean> {
  final LibraryLoadingPresenter presenter;

  public LibraryMorePhotosCallback(LibraryLoadingPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public final void onFailure(Exception e, PickPhotosBean parsing) {
    EventPublish.publish("EVENT_LIBRARY_DATA_LOAD_MORE_FAILURE");
  }


  @Override
  public final void onSuccess(PickPhotosBean photosBean) {
    // Storing the new cursor lets hasNoMore detect when it becomes "no_more".
    this.presenter.mCurrentPCursor = photosBean.getPcursor();
    EventPublish.publish("EVENT_LIBRARY_DATA_LOAD_MORE_DONE", photosBean.getList());
  }


  @Override
  public final void onComplete(boolean isCanceled) {
    // Clearing the flag on every completion lets the next load start after a failure too.
    this.presenter.isLoading = false;
  }
}
