/*
 * Value holder for a chosen crop aspect: target width and height plus lock flag.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.crop.model;

public final class CropRatio {
  public int[] widthHeight;
  public boolean lockRatio;

  public CropRatio(int[] widthHeight, boolean lockRatio) {
    this.widthHeight = widthHeight;
    this.lockRatio = lockRatio;
  }
}
