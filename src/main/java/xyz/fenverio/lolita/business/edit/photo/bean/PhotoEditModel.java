/*
 * Holds the canvas settings of the photo editor (ratio, arrange type and state, background colour
 * and alpha) and supports copying and value comparison, which the canvas bottom bar presenter uses
 * to tell whether anything changed since the panel opened.
 */
package xyz.fenverio.lolita.business.edit.photo.bean;

import java.util.Objects;

import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.bean.ArrangeType;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.bean.ColorPickerBean;

public final class PhotoEditModel implements Cloneable {
    /** 画布比例类型 */
    public int ratioType;
    /** 画布比例名字 */
    public String ratioName = "";
    /** 画布比例 */
    public float ratio;
    /** 对齐方式 */
    public int arrangeState;
    /** 背景alpha */
    public int backgroundAlpha;
    /** 画布背景色 */
    public ColorPickerBean backgroundColor;
    /** 画布样式 */
    public ArrangeType arrangeType;


    @Override
    public final Object clone() {
        // Returns a copy() result without calling super.clone, so no CloneNotSupportedException
        // path exists.
        return this.copy();
    }

    /**
     * Copies field by field; both models end up pointing at the same ColorPickerBean instance for
     * backgroundColor.
     */
    public PhotoEditModel copy() {
        PhotoEditModel model = new PhotoEditModel();
        model.ratio = this.ratio;
        model.ratioType = this.ratioType;
        model.ratioName = this.ratioName;
        model.backgroundAlpha = this.backgroundAlpha;
        model.backgroundColor = this.backgroundColor;
        model.arrangeType = this.arrangeType;
        model.arrangeState = this.arrangeState;
        return model;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PhotoEditModel that = (PhotoEditModel) o;
        // ratio goes through Float.compare, so two NaN ratios count as equal while 0.0 and -0.0 do
        // not; backgroundColor goes through Objects.equals, which allows null; a null ratioName on
        // this side throws NullPointerException.
        return ratioType == that.ratioType &&
                Float.compare(that.ratio, ratio) == 0 &&
                arrangeState == that.arrangeState &&
                backgroundAlpha == that.backgroundAlpha &&
                ratioName.equals(that.ratioName) &&
                Objects.equals(backgroundColor, that.backgroundColor) &&
                arrangeType == that.arrangeType;
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal models get equal hash codes.
        return Objects.hash(ratioType, ratioName, ratio, arrangeState, backgroundAlpha,
                backgroundColor, arrangeType);
    }
}
