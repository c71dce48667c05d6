/*
 * Drives the photo edit preview. onCreate opens a CropContext on the file under a fresh session
 * id, hands it to the preview view, and shares it and an initial PhotoEditModel through
 * CacheStorage under fixed keys. It then applies a default background and, after layout, the
 * image's own ratio. Event bus listeners react to top bar toggles, added text, edited text and
 * sticker batches by updating the preview through the view proxy. onDestroy unregisters them,
 * drops the cached canvas model and recycles any cached blur thumbnail.
 */
package xyz.fenverio.lolita.business.edit.photo.presenter;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import cn.xuhao.android.lib.event.EventPublish;
import cn.xuhao.android.lib.event.IEventListener;
import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.android.widget.support.toast.KwaiToast;
import com.kwai.video.clipkit.benchmark.BenchmarkManager;

import java.util.List;
import java.util.UUID;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.bean.PhotoEditModel;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.layout.ArrangeLayoutHelper;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.background.util.ColorPickerApplier;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.layout.RatioLayoutHelper;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.bean.ColorPickerBean;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.model.StickerModel;
import xyz.fenverio.lolita.business.edit.photo.panels.text.bean.TextModel;
import xyz.fenverio.lolita.business.edit.photo.panels.transform.ViewTransform;
import xyz.fenverio.lolita.business.edit.photo.view.ScalableView;
import xyz.fenverio.lolita.business.edit.photo.viewproxy.EditPreviewViewProxy;
import xyz.fenverio.lolita.framework.util.view.ViewSnapshots;

public class EditPreviewPresenter extends BasePresenter<EditPreviewViewProxy> {

    /**
     * Used only as the source passed to CropContext.open in onCreate.
     */
    private String mFilePath;

    /**
     * Held in a field so the same object goes to register and unRegister. Two evaluations of
     * this::onTopBarSwitch are not guaranteed to yield the same instance.
     */
    private IEventListener<Boolean> mTopBarSwitchListener = this::onTopBarSwitch;

    /**
     * Null until onCreate. The same object is also cached under CACHE_EDIT_SDK_CONTROLLER for
     * other panels.
     */
    public CropContext mPreviewController;

    /**
     * When mChangeToolFragmentListener fires, this view is made visible again and the field is
     * cleared.
     */
    public View mEditingView;

    public EditPreviewPresenter(EditPreviewViewProxy mViewProxy, String filePath) {
        super(mViewProxy);
        this.mFilePath = filePath;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BenchmarkManager.getInstance().setEnabled(true);
        // Show event action 1 marks creation. onResume logs action 3 and onDestroy logs action 2,
        // all on page 30228.
        KwaiEvent.getIns().legacy()
                .showEvent()
                .action(1)
                .status(1)
                .urlPackagePage(30228)
                .log();
        mPreviewController = new CropContext(getContext());
        // The id is stored first and then read back from the cache, so open() gets exactly the
        // value other readers of EDIT_SESSION_ID will see.
        CacheStorage.getInstance().put("EDIT_SESSION_ID", UUID.randomUUID().toString());
        mPreviewController.open(
                mFilePath,
                true, (String) CacheStorage.getInstance().get("EDIT_SESSION_ID"));

        mView.mView.setPreviewPlayer(mPreviewController);

        CacheStorage.getInstance().put("CACHE_EDIT_SDK_CONTROLLER", mPreviewController);
        PhotoEditModel photoEditModel = new PhotoEditModel();
        // Width over height as a float. For example, 1080x1920 gives 0.5625; the 1.0f keeps
        // integer division from truncating this to 0. A zero height gives Infinity, or NaN if both
        // sizes are zero, rather than an exception.
        photoEditModel.ratio = mPreviewController.getComputedWidth() * 1.0f
                / mPreviewController.getComputedHeight();
        photoEditModel.ratioName = "unselected";
        photoEditModel.ratioType = 0;
        photoEditModel.arrangeState = 1;
        photoEditModel.backgroundAlpha = 0;
        photoEditModel.backgroundColor = new ColorPickerBean(ColorPickerBean.Type.UNSELECTED);

        // The model is passed here before being cached, so anything this sets is part of what
        // other panels read.
        ArrangeLayoutHelper.detectArrangeType(photoEditModel, mPreviewController);
        CacheStorage.getInstance().put("CACHE_CANVAS_EDIT_MODEL", photoEditModel);
        // The initial background is the UNSELECTED colour at alpha 0.
        ColorPickerApplier.apply(photoEditModel.backgroundColor,
                photoEditModel.backgroundAlpha, null, mPreviewController);

        // This local is captured by the posted task, so the task uses this controller even if the
        // field is reassigned before it runs.
        CropContext cropRef = mPreviewController;
        // Fitted once the canvas has been measured: before that its size is 0x0.
        mView.mView.post(() -> RatioLayoutHelper.applyRatio(photoEditModel.ratio,
                photoEditModel.ratioName,
                photoEditModel.ratioType,
                null, cropRef));
        // Each listener registered here is unregistered in onDestroy through the same field.
        EventPublish.register("EVENT_EDIT_TOPBAR_HIDDEN_SWITCH", mTopBarSwitchListener);

        EventPublish.register("EVENT_EDIT_TEXT_NEW_TEXT_ADD", mAddTextListener);
        EventPublish.register("EVENT_EDIT_TEXT_NEW_TEXT_EDIT", mEditTextListener);
        EventPublish.register("EVENT_STICKER_NEW_STICKER_ADD_CONFIRM", mAddImageListener);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the host lifecycle to the preview view, paired with onPause.
        mView.mView.mPreviewView.onResume();
        KwaiEvent.getIns().legacy()
                .showEvent()
                .action(3)
                .status(1)
                .urlPackagePage(30228)
                .log();
    }

    @Override
    public void onPause() {
        super.onPause();
        mView.mView.mPreviewView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KwaiEvent.getIns().legacy()
                .showEvent()
                .action(2)
                .status(1)
                .urlPackagePage(30228)
                .log();
        EventPublish.unRegister("EVENT_EDIT_TOPBAR_HIDDEN_SWITCH", mTopBarSwitchListener);

        EventPublish.unRegister("EVENT_EDIT_TEXT_NEW_TEXT_ADD", mAddTextListener);
        EventPublish.unRegister("EVENT_EDIT_TEXT_NEW_TEXT_EDIT", mEditTextListener);
        EventPublish.unRegister("EVENT_EDIT_TOOL_BACK_FRAGMENT", mChangeToolFragmentListener);
        EventPublish.unRegister("EVENT_STICKER_NEW_STICKER_ADD_CONFIRM", mAddImageListener);

        CacheStorage.getInstance().remove("CACHE_CANVAS_EDIT_MODEL");
        // The thumbnail is recycled only if present and not already recycled. The key is then
        // removed, so no later reader gets a recycled bitmap.
        if (CacheStorage.getInstance().contains("CACHE_CANVAS_BACKGROUND_BLUR_THUMBNAIL")) {
            Bitmap thumbnail = (Bitmap) CacheStorage.getInstance().get(
                    "CACHE_CANVAS_BACKGROUND_BLUR_THUMBNAIL");
            if (thumbnail != null && !thumbnail.isRecycled()) {
                thumbnail.recycle();
            }
            CacheStorage.getInstance().remove("CACHE_CANVAS_BACKGROUND_BLUR_THUMBNAIL");
        }
    }

    /**
     * Hidden tools put the canvas back at 0. Otherwise the canvas shifts up by top_bar_height
     * converted to pixels, with the int cast dropping any fraction. A null payload would throw on
     * unboxing.
     */
    private boolean onTopBarSwitch(String event, Boolean isHiddenTools) {
        if (isHiddenTools) {
            mView.setCanvasTranslationY(0);
        } else {
            int translation = (int) getContext().getResources()
                    .getDimension(R.dimen.top_bar_height);
            mView.setCanvasTranslationY(-translation);
        }
        return false;
    }

    private IEventListener<TextModel> mAddTextListener = this::onAddText;

    private boolean onAddText(String event, TextModel textModel) {
        mView.addTextView(textModel);
        return true;
    }

    private IEventListener<List<StickerModel>> mAddImageListener = this::onAddStickers;

    /**
     * Each sticker is checked against a shared count with a limit of 5. For example, with a count
     * of 4 and three stickers, the first is added (count 5), the second shows the toast and ends
     * the loop, and the third is never tried.
     */
    private boolean onAddStickers(String event, List<StickerModel> stickerModels) {
        for (StickerModel stickerModel : stickerModels) {
            //达到规定数量时，不再添加贴纸
            int count = (Integer) CacheStorage.getInstance().get("CACHE_PREVIEW_TEXTURE_STICKER_COUNT");
            if (count >= 5) {
                KwaiToast.error(getContext(), R.string.toast_sticker_reached_limit).show();
                return true;
            }
            // The incremented count is stored before the view is added, so the next sticker sees
            // it.
            CacheStorage.getInstance().put("CACHE_PREVIEW_TEXTURE_STICKER_COUNT", ++count);
            mView.addStickerView(stickerModel);
        }
        return true;
    }

    private IEventListener<TextModel> mEditTextListener = this::onEditText;

    /**
     * Finds the ScalableView child whose TextModel timestamp equals the edited model's and swaps
     * in freshly rendered content. A null model skips the search but still unregisters the back
     * listener.
     */
    private boolean onEditText(String event, TextModel textModel) {
        EditPreviewViewProxy previewViewProxy = mView;
        if (textModel != null) {
            for (int k = 0; k < previewViewProxy.mView.getChildCount(); k++) {
                View textGroup = previewViewProxy.mView.getChildAt(k);
                if (!(textGroup instanceof ScalableView)) {
                    continue;
                }
                ViewTransform viewTransform = ((ScalableView) textGroup).getModel();
                if (!(viewTransform instanceof TextModel)) {
                    continue;
                }
                TextModel currentTextModel = (TextModel) viewTransform;
                // The timestamp is the only key that matches the edited model to an existing text
                // view.
                if (currentTextModel.timestamp != textModel.timestamp) {
                    continue;
                }

                textGroup.setVisibility(View.VISIBLE);
                try {
                    Bitmap renderedTextBitmap = previewViewProxy.renderTextBitmap(textModel);
                    Bitmap originTextBitmap = ((ScalableView) textGroup)
                            .getCurrentBitmap();
                    ((ScalableView) textGroup).setContentImage(renderedTextBitmap);
                    ((ScalableView) textGroup).setModel(textModel);

                    // This throwaway view carries the same model and bitmap and is snapshotted
                    // only to measure the size the group needs. It is never added to the layout.
                    ScalableView imageView = new ScalableView(previewViewProxy.getContext());
                    imageView.setModel(textModel);
                    imageView.setContentImage(renderedTextBitmap);
                    FrameLayout.LayoutParams imageViewFL = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    imageViewFL.gravity = Gravity.CENTER;
                    imageView.setLayoutParams(imageViewFL);
                    Bitmap viewBitmap = ViewSnapshots.capture(imageView);

                    FrameLayout.LayoutParams txvFL = (FrameLayout.LayoutParams) textGroup
                            .getLayoutParams();
                    // The existing group is resized to the snapshot so it wraps the new text's
                    // bounds.
                    txvFL.height = viewBitmap.getHeight();
                    txvFL.width = viewBitmap.getWidth();

                    textGroup.setLayoutParams(txvFL);

                    // The old content bitmap is recycled only after the new one is set, and the
                    // snapshot once its size has been read.
                    originTextBitmap.recycle();
                    viewBitmap.recycle();
                    // Only the first matching child is updated.
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    previewViewProxy.mView.removeView(textGroup);
                    break;
                }
            }
        }


        EventPublish.unRegister("EVENT_EDIT_TOOL_BACK_FRAGMENT",
                mChangeToolFragmentListener);
        return true;
    }

    /**
     * Written as an anonymous class so it can unregister itself through this, which makes it fire
     * at most once per registration.
     */
    public IEventListener mChangeToolFragmentListener = new IEventListener() {
        @Override
        public boolean onEvent(String type, Object args) {
            EventPublish.unRegister("EVENT_EDIT_TOOL_BACK_FRAGMENT", this);
            // The field is cleared after restoring, so a later event does not touch the same view
            // again.
            if (mEditingView != null) {
                mEditingView.setVisibility(View.VISIBLE);
                mEditingView = null;
            }
            return false;
        }
    };
}
