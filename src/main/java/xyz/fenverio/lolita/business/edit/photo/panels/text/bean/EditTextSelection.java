/*
 * Mutable holder that pairs an index with a selected flag.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.bean;

public final class EditTextSelection {

  public int index;
  public boolean selected;

  public EditTextSelection(int mIndex,boolean mSelected) {
    this.index =mIndex;
    this.selected = mSelected;
  }
}
