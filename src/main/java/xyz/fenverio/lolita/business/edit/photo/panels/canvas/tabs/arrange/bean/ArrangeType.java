/*
 * Arrangement choices; declaration order also fixes the order in which items appear in the picker.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.bean;

public enum ArrangeType {
    FULL,
    VERTICAL_MID,
    HORIZONTAL_MID,
    HORIZONTAL_TOP,
    HORIZONTAL_BOTTOM,
    VERTICAL_LEFT,
    VERTICAL_RIGHT
}
