package xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.bean;

import java.util.Objects;

/**
 * One choice of a colour list: nothing, a colour or an image. Equal when type and data are, so a
 * copied edit model still matches the list entry it came from.
 */
public class ColorPickerBean {
    public enum Type { UNSELECTED, COLOR, IMAGE }

    public Type type;
    public Object data;
    public boolean selected;

    public ColorPickerBean(Type type) {
        this(null, type);
    }

    public ColorPickerBean(Object data, Type type) {
        this.data = data;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ColorPickerBean)) {
            return false;
        }
        ColorPickerBean that = (ColorPickerBean) o;
        return type == that.type && Objects.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, data);
    }
}
