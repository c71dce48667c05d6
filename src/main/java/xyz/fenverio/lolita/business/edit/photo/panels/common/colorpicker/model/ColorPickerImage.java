/*
 * Holds a bitmap without overriding equals, so two image beans are equal only when they share this
 * same object.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.model;

import android.graphics.Bitmap;

public class ColorPickerImage {
    public final Bitmap bitmap;

    public ColorPickerImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
