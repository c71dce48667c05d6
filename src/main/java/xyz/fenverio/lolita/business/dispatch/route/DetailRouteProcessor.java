/*
 * Route step for a work page: takes the work id from the first path segment, fetches that work's
 * photos and opens DetailActivity with the first feed returned. While the request runs, a progress
 * dialog the user cannot dismiss sits on the top activity. onComplete closes it and calls
 * dispatchNext whatever the outcome, and onReset cancels the request.
 */
package xyz.fenverio.lolita.business.dispatch.route;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.xuhao.android.lib.activity.ActivityStack;
import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.utils.L;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.core.ICancelFeature;

import java.util.List;

import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.detail.apis.IWorkService;
import xyz.fenverio.lolita.business.detail.apis.bean.WorkListBean;
import xyz.fenverio.lolita.business.dispatch.route2.UiRouteProcessor;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.net.ApiFactory;
import xyz.fenverio.lolita.framework.widge.dialog.BizProgressDialog;

public final class DetailRouteProcessor extends UiRouteProcessor {

  private static final String TAG = "DetailUiRouteProcessor";

  /**
   * Handle of the photo request, cancelled in onReset.
   */
  private ICancelFeature cancelFeature;
  BizProgressDialog progressDialog = new BizProgressDialog();

  public DetailRouteProcessor(List<String> params, Bundle bundle) {
    super(params, bundle);
    progressDialog.setCancelable(false);
    progressDialog.setCanceledOnTouchOutside(false);
  }

  @Override
  public final void handleUi(Context context) {
    L.d(TAG, "onProcess() called with: context = [" + context + "]");

    // Without a usable work id, the step returns before showing a dialog, sending a request or
    // setting mIntercepted.
    if (mParams == null || mParams.isEmpty()) {
      L.e(TAG, "onProcess: mParams is null or empty!");
      return;
    }
    String workId = mParams.get(0);
    if (TextUtils.isEmpty(workId)) {
      L.e(TAG, "onProcess: workId is null");
      return;
    }

    BaseActivity activity = (BaseActivity) ActivityStack.takeInstance();
    // With no top activity the request still runs, only without a dialog.
    if (activity != null) {
      progressDialog.show(activity.getSupportFragmentManager(), "progress_dialog");
    }

    L.d(TAG, "onProcess: workId = " + workId);
    cancelFeature = ApiFactory.create(context, IWorkService.class).fetchPhotos(
        mParams.get(0), new IRpcService.Callback<WorkListBean>() {
          @Override
          public void onSuccess(WorkListBean workListBean) {
            L.i(TAG, "onSuccess() called with: workListBean = [" + workListBean + "]");
            // Nothing opens when no feed is returned, and only the first feed is ever shown.
            if (workListBean.getFeeds().isEmpty()) {
              L.e(TAG, "onSuccess: feeds is empty!");
              return;
            }
            L.d(TAG, "onProcess: jump to DetailActivity");
            DetailActivity.start(context, -9997, (Feed) workListBean.getFeeds().get(0),
                "push");
          }

          @Override
          public void onFailure(Exception e, WorkListBean workListBean) {
            L.e(TAG, "onFailure() called with: exception = [" + e + "], workListBean = ["
                + workListBean + "]");
          }

          @Override
          public void onComplete(boolean success) {
            L.d(TAG, "onComplete() called with: isSuccess = [" + success + "]");
            progressDialog.dismissAllowingStateLoss();
            dispatchNext(context);
          }
        });
    mIntercepted = true;
  }

  @Override
  public final void onReset() {
    // The base reset runs first, then the pending photo request, if any, is cancelled.
    super.onReset();
    if (cancelFeature != null) {
      cancelFeature.cancel();
    }
  }
}
