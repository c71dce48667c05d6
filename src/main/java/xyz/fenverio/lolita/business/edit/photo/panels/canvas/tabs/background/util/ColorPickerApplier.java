/*
 * Writes one background choice into the edit model and the preview's padding-area editor, picking
 * the editor calls from the bean's type.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.background.util;

import android.graphics.Color;

import com.kwai.android.foundation.crop.editor.CropContext;

import xyz.fenverio.lolita.business.edit.photo.bean.PhotoEditModel;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.bean.ColorPickerBean;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.model.ColorPickerColor;

public final class ColorPickerApplier {
    /**
     * A null editModel skips the model update; bean and previewController are used without checks.
     * alpha is the list index that the presenter later reads back as the saved selection.
     */
    public static void apply(ColorPickerBean bean, int alpha,
                             PhotoEditModel editModel, CropContext previewController) {
        if (editModel != null) {
            editModel.backgroundAlpha = alpha;
            editModel.backgroundColor = bean;
        }
        // No choice resets the padding and paints the margin white.
        if (bean.type == ColorPickerBean.Type.UNSELECTED) {
            previewController.getPaddingAreaEditor().clearPaddingArea().setMarginColor(Color.WHITE).finish();
            return;
        }
        if (bean.type == ColorPickerBean.Type.COLOR) {
            previewController.getPaddingAreaEditor().clearPaddingArea()
                    .setMarginColor(((ColorPickerColor) bean.data).color).finish();
            return;
        }
        // The image choice pads with the full source photo, blurred by the editor, not with the
        // thumbnail bitmap; any other type leaves the preview unchanged.
        if (bean.type == ColorPickerBean.Type.IMAGE) {
            previewController.getPaddingAreaEditor().setPaddingImage(previewController.sourcePath)
                    .setBlurBackground().finish();
        }
    }
}
