/*
 * Owns the preview CropContext for the edit screen. onCreate opens the video path with the session
 * id from cache, resets its transform, hands it to the view and caches it under
 * CACHE_EDIT_SDK_CONTROLLER so the page switcher can release it on exit. If opening fails, it
 * shows a toast and finishes the activity. It keeps the latest RangeBean from the crop-time update
 * event and uses it to loop playback inside that range, publishing play time measured from the
 * range start. Playback resumes and pauses with the presenter's own onResume and onPause.
 */
package xyz.fenverio.lolita.business.edit.video.presenter;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;
import cn.xuhao.android.lib.utils.L;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.android.widget.support.toast.KwaiToast;
import com.kwai.video.clipkit.benchmark.BenchmarkManager;
import com.kwai.video.editorsdk2.PreviewEventListener;
import com.kwai.video.editorsdk2.PreviewPlayer;
import com.kwai.video.editorsdk2.logger.EditorSdkDebugLogger;
import com.kwai.video.editorsdk2.logger.EditorSdkLogger;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.RangeBean;
import xyz.fenverio.lolita.business.edit.video.viewproxy.EditVideoPreviewViewProxy;

public class EditVideoPreviewPresenter extends BasePresenter<EditVideoPreviewViewProxy> implements
        IEventListener {
    /**
     * Public so other presenters can reach the player; it is set before open is attempted, so it
     * is non-null after onCreate even when open fails.
     */
    public CropContext mPreviewController;
    /**
     * Null until the first crop-time update; while null, time updates publish nothing and reaching
     * the end does not rewind.
     */
    private RangeBean mRangeBean;
    private String mVideoPath;

    public EditVideoPreviewPresenter(EditVideoPreviewViewProxy viewProxy, String videoPath) {
        super(viewProxy);
        mVideoPath = videoPath;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BenchmarkManager instance = BenchmarkManager.getInstance();
        instance.setEnabled(true);

        mPreviewController = new CropContext(getContext());
        // Each level is forwarded to the matching L method with tag and message; the throwable
        // argument is not passed on.
        EditorSdkLogger.setDebugLogger(new EditorSdkDebugLogger() {
            @Override
            public final void v(String tag, String message, Throwable throwable) {
                L.v(tag, message);
            }

            @Override
            public final void i(String tag, String message, Throwable throwable) {
                L.i(tag, message);
            }

            @Override
            public final void d(String tag, String message, Throwable throwable) {
                L.d(tag, message);
            }

            @Override
            public final void w(String tag, String message, Throwable throwable) {
                L.w(tag, message);
            }

            @Override
            public final void e(String tag, String message, Throwable throwable) {
                L.e(tag, message);
            }
        });
        if (mPreviewController.open(mVideoPath, true,
                (String) CacheStorage.getInstance().get("EDIT_SESSION_ID"))) {
            mView.mView.setPreviewPlayer(mPreviewController);
            // The chained resets end with finish(), so preview starts from a centered, unrotated,
            // unscaled and uncropped state.
            mPreviewController.getTransformEditor().centerPosition().resetRotation().resetScale().resetCrop().finish();
            L.i("ComputeDur", "ComputeDuration:" + mPreviewController.getDuration());

            // EditVideoPageSwitcherPresenter.onExitConfirmed reads this key, releases the context
            // and removes it.
            CacheStorage.getInstance().put("CACHE_EDIT_SDK_CONTROLLER", mPreviewController);
            mPreviewController.previewPlayer.setPreviewEventListener(new PreviewEventListener() {
                @Override
                public final void onPlay(PreviewPlayer previewPlayer) {
                    mView.mView.showPauseButton();
                }

                @Override
                public final void onPause(PreviewPlayer previewPlayer) {
                    mView.mView.showPlayButton();
                }

                @Override
                public final void onPlaying(PreviewPlayer previewPlayer) {
                }

                @Override
                public final void onLoadedData(PreviewPlayer previewPlayer) {
                }

                @Override
                public final void onSeeked(PreviewPlayer previewPlayer) {
                }

                @Override
                public final void onSeeking(PreviewPlayer previewPlayer) {
                }

                @Override
                public final void onTimeUpdate(PreviewPlayer previewPlayer, double seconds) {
                    if (mRangeBean != null) {
                        // With a range of 2.0–17.0, a time of 5.5 publishes 3.5. A time of 17.0 or
                        // more seeks back to 2.0 and publishes 0.0, because >= makes the end
                        // instant itself rewind.
                        if (seconds >= mRangeBean.endSeconds) {
                            previewPlayer.seek(mRangeBean.startSeconds);
                            EventPublish.publish("EVENT_EDIT_VIDEO_PREVIEW_PLAY_TIME_UPDATE", 0.0);
                        } else {
                            EventPublish.publish("EVENT_EDIT_VIDEO_PREVIEW_PLAY_TIME_UPDATE",
                                    seconds - mRangeBean.startSeconds);
                        }
                    }
                }

                @Override
                public final void onWaiting(PreviewPlayer previewPlayer) {
                }

                @Override
                public final void onEnd(PreviewPlayer previewPlayer) {
                    // Reaching the video's end restarts from the range start when a range exists;
                    // without one, playback stays at the end.
                    if (mRangeBean != null) {
                        previewPlayer.seek(mRangeBean.startSeconds);
                        EventPublish.publish("EVENT_EDIT_VIDEO_PREVIEW_PLAY_TIME_UPDATE", 0.0);
                    }
                }

                @Override
                public final void onError(PreviewPlayer previewPlayer) {
                }

                @Override
                public final void onSlideShowReady(PreviewPlayer previewPlayer) {
                }

                @Override
                public final void onFrameRender(PreviewPlayer previewPlayer, double pts,
                        long[] frameData) {
                }
            });
        } else {
            // The else branch does not return, so the event registration below still happens after
            // a failed open.
            KwaiToast.error(getContext(), R.string.toast_video_is_error).show();
            getAttachActivity().finish();
        }

        // Registration is paired with the unregister in onDestroy, so range updates are heard for
        // the presenter's whole life after onCreate.
        EventPublish.register("EVENT_EDIT_VIDEO_CROP_TIME_LINE_UPDATE", this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_EDIT_VIDEO_CROP_TIME_LINE_UPDATE", this);
    }

    @Override
    public boolean onEvent(String eventName, Object data) {
        switch (eventName) {
            case "EVENT_EDIT_VIDEO_CROP_TIME_LINE_UPDATE":
                // The data is cast to RangeBean, matching what FrameSelectorViewProxy publishes
                // under this name.
                mRangeBean = (RangeBean) data;
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mView.mView.mPreviewView.onResume();
        // mPreviewController is only assigned in onCreate, so this guards play before that has
        // run.
        if (mPreviewController != null) {
            mPreviewController.previewPlayer.play();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mView.mView.mPreviewView.onPause();
        if (mPreviewController != null) {
            mPreviewController.previewPlayer.pause();
        }
    }
}
