/*
 * Names the three canvas tabs; name() doubles as each tab fragment's tag.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.bean;

public enum CanvasTab {
    Ratio,
    Arrange,
    Background,
    ;
}
