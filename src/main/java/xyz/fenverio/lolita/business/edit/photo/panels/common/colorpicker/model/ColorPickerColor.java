/*
 * Wraps an int colour with value equality. ColorPickerBean compares its data with Objects.equals,
 * so two wrappers of the same colour match.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.model;

public class ColorPickerColor {
    public final int color;

    public ColorPickerColor(int color) {
        this.color = color;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ColorPickerColor && ((ColorPickerColor) o).color == color;
    }

    @Override
    public int hashCode() {
        // The colour itself is the hash, which agrees with equals.
        return color;
    }
}
