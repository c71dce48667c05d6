/*
 * Builds fresh lists of colour beans from one fixed palette, in the palette's order.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.data;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.bean.ColorPickerBean;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.model.ColorPickerColor;

/** The palette: the canvas list starts with "no background", the text list holds colours only. */
public final class ColorPickerData {
    /**
     * Twelve ARGB values, each with alpha byte FF, so every swatch is fully opaque. Their order
     * here is the order of the swatches.
     */
    private static final int[] COLORS = {0xFFFFFFFF, 0xFF000000, 0xFFE53935, 0xFFFB8C00,
            0xFFFDD835, 0xFF43A047, 0xFF1E88E5, 0xFF3949AB, 0xFF8E24AA, 0xFFD81B60, 0xFF6D4C41,
            0xFF757575};

    /**
     * Each call builds a new list of new beans, so callers may change it or set selected flags
     * without touching other lists.
     */
    public static List<ColorPickerBean> getColorPickerBeans() {
        List<ColorPickerBean> list = new ArrayList<>();
        for (int color : COLORS) {
            list.add(new ColorPickerBean(new ColorPickerColor(color), ColorPickerBean.Type.COLOR));
        }
        return list;
    }

    public static List<ColorPickerBean> getDefaultBeans() {
        List<ColorPickerBean> list = getColorPickerBeans();
        // Inserting at index 0 gives 13 entries: UNSELECTED first, and each colour moved one place
        // to the right.
        list.add(0, new ColorPickerBean(ColorPickerBean.Type.UNSELECTED));
        return list;
    }
}
