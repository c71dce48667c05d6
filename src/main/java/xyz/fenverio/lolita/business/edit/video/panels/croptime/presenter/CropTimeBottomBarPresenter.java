/*
 * Runs the confirm step of the crop-time screen. It keeps the latest RangeBean published on the
 * time-line update event. On confirmCrop it applies that range to the cached CropContext, shows a
 * progress dialog, pauses the preview and requests a cover frame at the track asset size. When the
 * frames arrive, the first one becomes the cover, a click event is logged and the upload screen
 * opens from a posted task. Dismissing the dialog first cancels the request and blocks the launch.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.presenter;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.SystemClock;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.foundation.crop.editor.api.FrameTask;
import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.video.editorsdk2.EditorSdk2Utils;

import java.util.List;
import java.util.Locale;

import xyz.fenverio.lolita.business.edit.video.frame.ThumbnailFetcher;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.RangeBean;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.viewproxy.CropTimeTopBarViewProxy;
import xyz.fenverio.lolita.business.edit.video.trace.VideoTraceHelper;
import xyz.fenverio.lolita.business.upload.UploadActivity;
import xyz.fenverio.lolita.framework.widge.dialog.BizProgressDialog;

/**
 * @desc :裁剪时间的确认负责人
 */
public class CropTimeBottomBarPresenter extends
    BasePresenter<CropTimeTopBarViewProxy> {

  /**
   * Looked up from CacheStorage in onCreate; confirmCrop assumes a CropContext was cached under
   * that key before this presenter was created.
   */
  private CropContext mPreviewController;
  private long mCropStartMills;

  /**
   * Latest range from the update event; it stays null until an event arrives, and while it is null
   * confirmCrop does nothing.
   */
  private RangeBean mRangeBean;
  BizProgressDialog mBizProgressDialog;

  public CropTimeBottomBarPresenter(CropTimeTopBarViewProxy topBarViewProxy) {
    super(topBarViewProxy);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    CacheStorage.getInstance();
    mPreviewController = (CropContext) CacheStorage
        .get("CACHE_EDIT_SDK_CONTROLLER");

    mBizProgressDialog = new BizProgressDialog();
    mBizProgressDialog.setCanceledOnTouchOutside(false);
    EventPublish.register("EVENT_EDIT_VIDEO_CROP_TIME_LINE_UPDATE",
        mRangeBeanIEventListener);
  }

  private IEventListener<RangeBean> mRangeBeanIEventListener = new IEventListener<RangeBean>() {
    @Override
    public boolean onEvent(String path, RangeBean event) {
      mRangeBean = event;
      return false;
    }
  };

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_EDIT_VIDEO_CROP_TIME_LINE_UPDATE",
        mRangeBeanIEventListener);
  }

  public static void publishPopEvent() {
    EventPublish.publish("EVENT_EDIT_VIDEO_POP");
  }

  String mCoverPath;

  //点击确认后，先裁剪并显示Progress状态，然后封面生成成功后，进入上传页
  public final void confirmCrop() {
    // Without a published range the click is ignored. Otherwise the clip is set from startSeconds
    // for duration seconds, endSeconds is not used, and finish() is called before timing starts.
    if (mRangeBean == null) {
      return;
    }

    //截取
    mPreviewController.getClipRangeEditor().setClipRange(mRangeBean.startSeconds,
        mRangeBean.duration).finish();

    //计时
    mCropStartMills = SystemClock.elapsedRealtime();
    L.i("CropTimeConfirm", "onTopBarConfirmClick");

    //progress
    mBizProgressDialog.setOnDismissListener(dialog -> onDialogDismiss(dialog));
    // The dismiss listener is attached before show, so any dismissal the user causes runs
    // onDialogDismiss; the success path removes the listener first.
    mBizProgressDialog.show(getAttachActivity().getSupportFragmentManager(), "video_is_making");

    mPreviewController.previewPlayer.pause();
    // Reset for this attempt because an earlier dismissal may have left it true.
    isCancel = false;

    //thumbnail
    mThumbnailCancel = ThumbnailFetcher.requestThumbnails(mPreviewController,
        mPreviewController.getTrackAssetWidth(),
        mPreviewController.getTrackAssetHeight(), "cover", new FrameTask.FrameCallback() {
          @Override
          public void onFrame(CropContext cropContext, Object path, int width, long fps, double pts) {
            String filePath = (String) path;
          }

          @Override
          public void onFrameList(CropContext proxy, List frames, double size) {
            // Only the first frame is used; an empty list throws IndexOutOfBoundsException.
            String filePath = (String) frames.get(0);
            mCoverPath = filePath;

            //ready to upload
            mThumbnailCancel = null;
            // The listener is removed before dismissing, so this programmatic dismissal neither
            // sets isCancel nor blocks the launch.
            mBizProgressDialog.setOnDismissListener(null);
            mBizProgressDialog.dismissAllowingStateLoss();
            // Example: a computed duration of 12.5 seconds gives 12500, and with a cost of 800 ms
            // urlParam reads video_duration=12500&cost_time=800&status= followed by the SUCCESS
            // status value.
            long streamDuration = (long) (EditorSdk2Utils.getComputedDuration(
                mPreviewController.project) * 1000);
            long costTime = SystemClock.elapsedRealtime() - mCropStartMills;
            int status = VideoTraceHelper.STATUS.SUCCESS.mStatus;
            String urlParam = String.format(Locale.US,
                "video_duration=%d&cost_time=%d&status=%d",
                streamDuration, costTime, status);
            ClickEventLogger clickEvent = (ClickEventLogger)
                KwaiEvent.getIns().legacy().clickEvent()
                    .type(1)
                    .urlPackagePage(30393)
                    .urlPackageParams(urlParam)
                    .elementPackageType(1)
                    .elementPackageAction2("CLICK_NEXT");
            clickEvent.log();

            L.i("CropTimeConfirm", "fetchSingleThumbnail onCompleted 1");

            // The Handler uses the calling thread's Looper, and posting defers the launch until
            // this callback has returned.
            new Handler().post(() -> {
              launchToUploadActivity();
            });

          }
        });
  }

  boolean isCancel = false;

  private void onDialogDismiss(DialogInterface dialog) {
    isCancel = true;
    L.i("CropTimeConfirm", "Dialog dismiss");
    // This is null once the frame list has arrived, so a later dismissal only sets the flag.
    if (mThumbnailCancel != null) {
      L.i("CropTimeConfirm", "Dialog dismiss mThumbnailCancel");
      mThumbnailCancel.cancel();
    }
  }

  private void launchToUploadActivity() {
    if (isCancel) {
      L.i("CropTimeConfirm", "launchToUploadActivity canceled");
      return;
    }
    L.i("CropTimeConfirm", "launchToUploadActivity");
    if (mBizProgressDialog.isShowing()) {
      mBizProgressDialog.setOnDismissListener(null);
      mBizProgressDialog.dismissAllowingStateLoss();
    }
    UploadActivity.start(getContext(), mCoverPath, false);
  }

  private FrameTask.Cancelable mThumbnailCancel;
}
