package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.background.util;

import android.graphics.Color;

import com.kwai.android.foundation.crop.editor.CropContext;

import xyz.fenverio.lolita.business.edit.photo.bean.PhotoEditModel;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.bean.ColorPickerBean;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.model.ColorPickerColor;

/**
 * Pushes a picked background into the edit model and the crop preview; bean must be non-null,
 * while a null editModel only skips storing.
 */
public final class ColorPickerApplier {
    public static void apply(ColorPickerBean bean, int alpha,
                             PhotoEditModel editModel, CropContext previewController) {
        if (editModel != null) {
            editModel.backgroundAlpha = alpha;
            editModel.backgroundColor = bean;
        }
        // Unselected means a plain white background, with image cleared and background state
        // reset.
        if (bean.type == ColorPickerBean.Type.UNSELECTED) {
            previewController.getBackground().clearImage();
            previewController.getBackground().setColor(Color.WHITE);
            previewController.getBackground().reset();
            previewController.refresh();
            return;
        }
        if (bean.type == ColorPickerBean.Type.COLOR) {
            previewController.getBackground().clearImage();
            previewController.getBackground().setColor(((ColorPickerColor) bean.data).color);
            previewController.refresh();
            return;
        }
        // The image choice uses the source photo itself, blurred, instead of the thumbnail bitmap.
        if (bean.type == ColorPickerBean.Type.IMAGE) {
            previewController.getBackground().setImage(previewController.imagePath);
            previewController.getBackground().enableBlur();
            previewController.refresh();
        }
    }
}
