/*
 * Builds the list of canvas background choices and keeps the edit model and preview in step with
 * the user's pick. On create it takes the preview controller and edit model from the shared cache
 * and fills the list with default entries. It then inserts a blurred thumbnail of the source photo
 * at index 1, reusing a cached bitmap while it is still live, or else compressing the source to a
 * thumbnail file, loading it and blurring it with RenderScript. Every path ends by diffing the
 * list into the view's adapter and reselecting the entry saved in the edit model. Taps come back
 * through onColorSelected, which applies and logs the choice.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.background.presenter;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import cn.xuhao.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.cache.CacheStorage;
import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.bean.PhotoEditModel;
import xyz.fenverio.lolita.business.edit.photo.logging.EditEventLogger;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.background.util.ColorPickerApplier;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.background.viewproxy.ColorPickerViewProxy;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.adapter.ColorPickerAdapter;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.bean.ColorPickerBean;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.data.ColorPickerData;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.model.ColorPickerColor;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.model.ColorPickerImage;
import xyz.fenverio.lolita.framework.storage.file.AppStorageDirs;
import xyz.fenverio.lolita.framework.common.io.ImageFiles;
import xyz.fenverio.lolita.framework.image.ImageCompressor;

public class ColorPickerPresenter extends BasePresenter<ColorPickerViewProxy>
        implements ColorPickerAdapter.OnColorSelectedListener {
    /**
     * Order here is the adapter's order; when the blur entry exists it sits at index 1, shifting
     * later defaults up by one.
     */
    List<ColorPickerBean> mColorPickerBeanList = new ArrayList<>();
    private PhotoEditModel mEditModel;
    private CropContext mPreviewController;

    public ColorPickerPresenter(ColorPickerViewProxy viewProxy) {
        super(viewProxy);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CacheStorage.getInstance();
        // Neither cached value is null-checked, so both must be in the cache before onCreate:
        // sourcePath is read below and the edit model in selectCurrentBean.
        mPreviewController =
                (CropContext) CacheStorage.get("CACHE_EDIT_SDK_CONTROLLER");
        CacheStorage.getInstance();
        mEditModel =
                (PhotoEditModel) CacheStorage.get("CACHE_CANVAS_EDIT_MODEL");
        mColorPickerBeanList.addAll(ColorPickerData.getDefaultBeans());
        CacheStorage.getInstance();
        // Fast path: a blurred bitmap cached by an earlier run is reused, skipping compression and
        // blurring; a null or recycled bitmap falls through to a rebuild.
        if (CacheStorage.contains("CACHE_CANVAS_BACKGROUND_BLUR_THUMBNAIL")) {
            CacheStorage.getInstance();
            Bitmap bitmapCache = (Bitmap) CacheStorage.get("CACHE_CANVAS_BACKGROUND_BLUR_THUMBNAIL");
            if (bitmapCache != null && !bitmapCache.isRecycled()) {
                // Index 1 puts the blur entry right after the first default entry.
                mColorPickerBeanList.add(1, new ColorPickerBean(
                        new ColorPickerImage(bitmapCache), ColorPickerBean.Type.IMAGE));
                KwaiDiffUtil.Instance.newIns()
                        .calculateDiffInnerItemAndUpdate(mView.mColorPickerAdapter,
                                mColorPickerBeanList)
                        .dispatchUpdatesToAdapter();
                selectCurrentBean();
                // Returning here keeps the rebuild path below from adding a second image entry.
                return;
            }
        }

        final File thumbFile = new File(AppStorageDirs.getCacheDir(), "color_picker_thumb_image.jpg");
        // Removing the old file first means the file handed to the callback comes from this
        // compression.
        if (thumbFile.exists()) {
            thumbFile.delete();
        }
        ImageCompressor.Holder.INSTANCE.compress(new File(mPreviewController.sourcePath), thumbFile,
                (int) getContext().getResources().getDimension(R.dimen.pick_color_board_width),
                (int) getContext().getResources().getDimension(R.dimen.pick_color_board_height),
                50, new ImageCompressor.Callback() {
                    @Override
                    public final void onSuccess(File file) {
                        ImageFiles.BitmapLoader.load(file, new ImageFiles.BitmapLoader.Callback() {
                            @Override
                            public final void onSuccess(Object result) {
                                Bitmap thumbImage = (Bitmap) result;
                                RenderScript rs = RenderScript.create(getContext());

                                // U8_4 matches the four bytes per pixel of ARGB_8888 bitmaps,
                                // which the blur output below uses.
                                final ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                                // The output bitmap has the thumbnail's size, so the two
                                // allocations line up pixel for pixel.
                                Bitmap bitmap = Bitmap.createBitmap(thumbImage.getWidth(), thumbImage.getHeight(), Bitmap.Config.ARGB_8888);
                                Allocation inImage = Allocation.createFromBitmap(rs, thumbImage);
                                Allocation outImage = Allocation.createFromBitmap(rs, bitmap);
                                blurScript.setRadius(20);
                                blurScript.setInput(inImage);
                                blurScript.forEach(outImage);
                                // forEach writes into the allocation only; copyTo moves the
                                // blurred pixels back into the bitmap.
                                outImage.copyTo(bitmap);
                                // Native RenderScript resources are released once the result is in
                                // the bitmap.
                                inImage.destroy();
                                outImage.destroy();
                                blurScript.destroy();
                                rs.destroy();

                                mColorPickerBeanList.add(1, new ColorPickerBean(
                                        new ColorPickerImage(bitmap),
                                        ColorPickerBean.Type.IMAGE));
                                CacheStorage.getInstance();
                                // Caching the blurred bitmap lets the next onCreate take the fast
                                // path above.
                                CacheStorage.put("CACHE_CANVAS_BACKGROUND_BLUR_THUMBNAIL", bitmap);
                                KwaiDiffUtil.Instance.newIns()
                                        .calculateDiffInnerItemAndUpdate(mView.mColorPickerAdapter,
                                                mColorPickerBeanList)
                                        .dispatchUpdatesToAdapter();
                                selectCurrentBean();
                            }

                            @Override
                            public final void onFailure() {
                                // With no thumbnail the list holds only the defaults, but it is
                                // still shown and the saved choice restored.
                                KwaiDiffUtil.Instance.newIns()
                                        .calculateDiffInnerItemAndUpdate(mView.mColorPickerAdapter,
                                                mColorPickerBeanList)
                                        .dispatchUpdatesToAdapter();
                                selectCurrentBean();
                            }
                        });
                    }

                    @Override
                    public final void onFailure() {
                        // Compression failed, so the list is shown with defaults only.
                        KwaiDiffUtil.Instance.newIns()
                                .calculateDiffInnerItemAndUpdate(mView.mColorPickerAdapter,
                                        mColorPickerBeanList)
                                .dispatchUpdatesToAdapter();
                        selectCurrentBean();
                    }
                });
    }

    /**
     * Marks the entry saved in the edit model as selected and writes the result back.
     * backgroundAlpha holds an index into the list; one past the end falls back to 0, e.g. a saved
     * 5 with only five entries selects entry 0. The copied list shares its bean objects, so
     * setting selected changes the beans in mColorPickerBeanList.
     */
    final void selectCurrentBean() {
        List<ColorPickerBean> beanList =
                new ArrayList<>(mColorPickerBeanList);
        int pickerIndex = mEditModel.backgroundAlpha;
        if (pickerIndex >= beanList.size()) {
            pickerIndex = 0;
        }
        ColorPickerBean selectPathLabel = beanList.get(pickerIndex);
        selectPathLabel.selected = true;
        mEditModel.backgroundAlpha = pickerIndex;
        mEditModel.backgroundColor = selectPathLabel;
    }

    @Override
    public final void onColorSelected(int position, ColorPickerBean bean) {
        List<ColorPickerBean> colorPickerBeanList =
                new ArrayList<>(mColorPickerBeanList);
        for (ColorPickerBean colorPickerBean : colorPickerBeanList) {
            colorPickerBean.selected = false;
            if (colorPickerBean.equals(bean)) {
                colorPickerBean.selected = true;
            }
        }
        ColorPickerApplier.apply(bean, position, mEditModel, mPreviewController);
        // Full refresh so the changed selected flags are redrawn.
        mView.mColorPickerAdapter.notifyDataSetChanged();
        String logValue;
        // Colors are logged as their int value in decimal, image entries as "blur", anything else
        // as "unselected".
        if (bean.data instanceof ColorPickerColor) {
            logValue = String.valueOf(((ColorPickerColor) bean.data).color);
        } else if (bean.data instanceof ColorPickerImage) {
            logValue = "blur";
        } else {
            logValue = "unselected";
        }
        EditEventLogger.logBackgroundColor(logValue);
    }
}
