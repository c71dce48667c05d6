/*
 * Shows the chosen cover image in the preview view. On create it registers for
 * EVENT_COVER_SET_PREVIEW. If a cover path was passed in, it also loads that file with no caching
 * and no fade. Each later event carries a CoverSelection; its file is fetched as a bitmap, and
 * when decoding succeeds the same file is loaded into the view. The listener is removed in
 * onDestroy.
 */
package xyz.fenverio.lolita.business.edit.video.panels.cover.presenter;

import android.graphics.Bitmap;
import android.net.Uri;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;

import java.io.File;

import xyz.fenverio.lolita.business.edit.video.bean.CoverSelection;
import xyz.fenverio.lolita.business.edit.video.panels.cover.viewproxy.PreviewCoverViewProxy;

public class PreviewCoverPresenter extends BasePresenter<PreviewCoverViewProxy> {
    /**
     * Event data must be a CoverSelection with a non-null coverPath; other data fails the cast or
     * the File constructor.
     */
    private IEventListener mDragSelectPreviewPhotoListener = (event, data) -> {
        CoverSelection coverBean = (CoverSelection) data;
        Uri uri = Uri.fromFile(new File(coverBean.coverPath));
        // The decoded bitmap is not drawn directly. A successful fetch triggers a load of the same
        // uri into the view, and the callbacks run through the UI-thread immediate executor.
        KwaiImg.with(getContext())
                .fetchImage(uri,
                        null).subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(final Bitmap bitmap) {
                // Uses the same load settings as the initial load in onCreate: no cache, no fade,
                // fit-centre scaling.
                KwaiImg.with(mView.mView).setCacheType(IConfig.CacheType.NOCACHE).setFadeDuration(0)
                        .setScaleType(ScalingUtils.ScaleType.FIT_CENTER).setLocalThumbnailPreviewsEnabled(true)
                        .load(uri).into(mView.mView);
            }

            // A failed fetch does nothing, so the previous preview stays on screen.
            @Override
            public void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

            }
        }, UiThreadImmediateExecutorService.getInstance());
        return false;
    };

    private String mCoverPath;

    public PreviewCoverPresenter(PreviewCoverViewProxy viewProxy, String coverPath) {
        super(viewProxy);
        mCoverPath = coverPath;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventPublish.register("EVENT_COVER_SET_PREVIEW", mDragSelectPreviewPhotoListener);
        // With a null path the view stays empty until the first preview event arrives.
        if (mCoverPath != null) {
            KwaiImg.with(mView.mView).setCacheType(IConfig.CacheType.NOCACHE).setFadeDuration(0)
                    .setScaleType(ScalingUtils.ScaleType.FIT_CENTER).setLocalThumbnailPreviewsEnabled(true)
                    .load(new File(mCoverPath)).into(mView.mView);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventPublish.unRegister("EVENT_COVER_SET_PREVIEW", mDragSelectPreviewPhotoListener);
    }
}
