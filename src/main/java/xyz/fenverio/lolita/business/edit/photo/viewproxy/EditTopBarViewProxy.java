/*
 * Runs the photo editor's top bar. The start button asks the presenter for the exit dialog, and
 * the end button exports the edit. Export walks every ScalableView laid over the preview. Text
 * views become PNG overlays, stickers become animated GIF overlays, and each is placed by its
 * center as a percent of the preview size. It then logs the finished edit and asks
 * ThumbnailFetcher for a cover. The presenter's overlay editor, text list and isPhoto flag are
 * reset and refilled on every export.
 */
package xyz.fenverio.lolita.business.edit.photo.viewproxy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import cn.xuhao.android.lib.activity.BaseActivity;
import cn.xuhao.android.lib.mvp.ViewProxy;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.foundation.crop.PreviewContainer;
import com.kwai.android.widget.support.topbarview.TopBarView;

import java.io.File;

import xyz.fenverio.lolita.business.edit.photo.bean.PhotoEditModel;
import xyz.fenverio.lolita.business.edit.photo.logging.EditEventLogger;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.model.StickerModel;
import xyz.fenverio.lolita.business.edit.photo.panels.text.bean.TextModel;
import xyz.fenverio.lolita.business.edit.photo.panels.transform.ViewTransform;
import xyz.fenverio.lolita.business.edit.photo.presenter.EditTopBarUploadCallback;
import xyz.fenverio.lolita.business.edit.photo.presenter.EditTopBarPresenter;
import xyz.fenverio.lolita.business.edit.photo.topbar.PhotoTopBarAdapter;
import xyz.fenverio.lolita.business.edit.photo.view.ScalableView;
import xyz.fenverio.lolita.business.edit.video.frame.ThumbnailFetcher;
import xyz.fenverio.lolita.framework.storage.file.AppStorageDirs;
import xyz.fenverio.lolita.framework.storage.file.FileRenamer;
import xyz.fenverio.lolita.framework.widge.dialog.BizProgressDialog;

public class EditTopBarViewProxy extends ViewProxy<EditTopBarPresenter, TopBarView> {

    /**
     * Created in initObjects and attached to the bar in initData, so initObjects has to run first
     * or setAdapter receives null.
     */
    public PhotoTopBarAdapter mEditTopBarAdapter;

    public EditTopBarViewProxy(BaseActivity context, int viewId) {
        super(context, viewId);
    }

    @Override
    public void initObjects() {
        mEditTopBarAdapter = new PhotoTopBarAdapter((Activity)getContext());
    }

    @Override
    public void initData() {
        mView.setAdapter(mEditTopBarAdapter);
    }

    @Override
    public void setListener() {
        super.setListener();
        // The start button only asks the presenter for the exit dialog; the end button runs the
        // whole export below.
        mView.setOnStartClickListener(this::onStartClick);
        mView.setOnEndClickListener(this::exportPhoto);
    }

    private void onStartClick(View view) {
        mPresenter.showExitDialog();
    }

    /**
     * Rebuilds the sticker composer from the ScalableView children of the preview, logs the edit,
     * then requests a cover thumbnail. The progress dialog is handed to EditTopBarUploadCallback, which
     * gets the result on the main thread.
     */
    private void exportPhoto(View view) {
        EditTopBarPresenter presenter = mPresenter;
        BizProgressDialog progressDialog = new BizProgressDialog();
        // Not cancelable, so the dialog stays up while overlays are built; it is handed to
        // EditTopBarUploadCallback at the end of the method.
        progressDialog.setCancelable(false);
        progressDialog.show(((BaseActivity) presenter.getContext()).getSupportFragmentManager(), "sdk processing");
        // isPhoto starts true and is cleared by the first StickerModel child, even one whose GIF
        // file is missing; an edit with only text keeps it true.
        presenter.isPhoto = true;
        PreviewContainer container = presenter.mPreviewController.previewPlayerHolder;
        int childCount = container.getChildCount();
        // Clearing the overlay editor and the text list first keeps a second export from adding
        // the same overlays and texts twice.
        presenter.mPreviewController.getOverlayEditor().clear();
        presenter.mEditTextList.clear();
        // One timestamp serves the whole pass; together with the child index it gives each text
        // PNG its own name, e.g. sticker_2_<timestamp>.png for child 2.
        long timestamp = System.currentTimeMillis();
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            if (child instanceof ScalableView) {
                ScalableView scalableView = (ScalableView) child;
                ViewTransform model = scalableView.getModel();
                ImageView contentIm = scalableView.getContentIm();
                // Center of the displayed content in container pixels: content at x 100 with
                // measured width 200 gives centerX 200, which is 25 percent of an 800-wide
                // preview.
                float centerX = scalableView.getContentViewX() + contentIm.getMeasuredWidth() / 2.0F;
                float centerY = scalableView.getContentViewY() + contentIm.getMeasuredHeight() / 2.0F;
                // center position as a percentage of the preview size
                float centerXPercent = centerX / container.getMeasuredWidth() * 100.0F;
                float centerYPercent = centerY / container.getMeasuredHeight() * 100.0F;
                if (model instanceof TextModel) {
                    File file = new File(AppStorageDirs.getStickerDir(), "sticker_" + i + "_" + timestamp + ".png");
                    Bitmap currentBitmap = scalableView.getCurrentBitmap();
                    // Text is rasterized into a transparent bitmap the size of the outer layout,
                    // with the current bitmap scaled to the displayed content width and drawn
                    // centered in it.
                    Bitmap bitmap = Bitmap.createBitmap(scalableView.getOuterLayout().getMeasuredWidth(),
                            scalableView.getOuterLayout().getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    // Uniform scale from the bitmap to its on-screen width: a 600 px bitmap shown
                    // 300 px wide gives 0.5 on both axes.
                    float scale = scalableView.getContentIm().getMeasuredWidth() * 1.0F / currentBitmap.getWidth();
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    Bitmap scaledBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(),
                            currentBitmap.getHeight(), matrix, true);
                    canvas.drawBitmap(scaledBitmap, (bitmap.getWidth() - scaledBitmap.getWidth()) / 2.0F,
                            (bitmap.getHeight() - scaledBitmap.getHeight()) / 2.0F, null);
                    // Its pixels are already drawn into bitmap, so the scaled copy can be freed at
                    // once.
                    scaledBitmap.recycle();
                    FileRenamer.BitmapSaver.save(bitmap, file, Bitmap.CompressFormat.PNG);
                    // Scale stays at 100 percent because the PNG is already rendered at its
                    // displayed size; only rotation and center come from the view.
                    presenter.mPreviewController.getOverlayEditor().addImage(file).rotation(model.getRotation())
                            .centerX(centerXPercent).centerY(centerYPercent).scaleX(100.0).scaleY(100.0);
                    presenter.mEditTextList.add(((TextModel) model).text);
                } else if (model instanceof StickerModel) {
                    StickerModel stickerModel = (StickerModel) model;
                    // The GIF is looked up by id followed by name; if that file is not on disk,
                    // the sticker is left out of the overlays.
                    File file = new File(AppStorageDirs.getStickerDir(), stickerModel.id + stickerModel.name + ".gif");
                    if (file.exists()) {
                        // Displayed size over the sticker's own size, later sent times 100 as a
                        // percent: 150 px shown for a 300 px wide sticker gives 0.5, sent as 50.
                        float scaleX = (float) contentIm.getMeasuredWidth() / stickerModel.width;
                        float scaleY = (float) contentIm.getMeasuredHeight() / stickerModel.height;
                        // duration in seconds: 10 when unknown, otherwise kept between 3 and 60
                        double duration;
                        if (stickerModel.duration != Long.MIN_VALUE && stickerModel.duration != 0L) {
                            // E.g. 1500 ms gives 1.5 s, raised to 3; 90000 ms gives 90 s, cut to
                            // 60; 20000 ms stays at 20.
                            duration = stickerModel.duration / 1000.0;
                            if (duration < 3.0) {
                                duration = 3.0;
                            } else if (duration > 60.0) {
                                duration = 60.0;
                            }
                        } else {
                            duration = 10.0;
                        }
                        presenter.mPreviewController.getOverlayEditor().addAnimatedImage(file, duration)
                                .rotation(model.getRotation()).centerX(centerXPercent).centerY(centerYPercent)
                                .scaleX(scaleX * 100.0F).scaleY(scaleY * 100.0F);
                    }
                    presenter.isPhoto = false;
                }
            }
        }
        // Closes the overlay batch once every child has been checked; it runs even when no
        // ScalableView was found.
        presenter.mPreviewController.getOverlayEditor().finish();
        int[] outputSize = {presenter.mPreviewController.project.projectOutputWidth,
                presenter.mPreviewController.project.projectOutputHeight};
        CacheStorage.getInstance();
        // The logged model and sticker count are read from the cache; a missing count falls back
        // to 0.
        PhotoEditModel canvasEditModel = (PhotoEditModel) CacheStorage.get("CACHE_CANVAS_EDIT_MODEL");
        CacheStorage.getInstance();
        int stickerCount = CacheStorage.get("CACHE_PREVIEW_TEXTURE_STICKER_COUNT",
                Integer.valueOf(0)).intValue();
        EditEventLogger.logFinishEdit(canvasEditModel, outputSize, presenter.mEditTextList, stickerCount);
        // The preview controller serves as the crop context; the cover is made at the preview's
        // measured width and height.
        ThumbnailFetcher.requestThumbnails(presenter.mPreviewController,
                presenter.mPreviewController.previewPlayerHolder.getMeasuredWidth(),
                presenter.mPreviewController.previewPlayerHolder.getMeasuredHeight(),
                "cover", new EditTopBarUploadCallback(presenter, progressDialog));
    }

}
