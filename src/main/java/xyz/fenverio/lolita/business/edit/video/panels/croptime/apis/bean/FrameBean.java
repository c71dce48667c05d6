/*
 * Holds one frame slot: an index key, the start and end seconds it covers, a thumbnail file path
 * and an optional fixed display width. Identity is the index alone, and equals, hashCode and
 * diffing all use it. contentEquals compares only framePath, so a diff treats an item as unchanged
 * in identity but changed in content when its thumbnail path is filled in.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean;

import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

/**
 * @desc :  可以作为数据进行计算
 */
public final class FrameBean implements KwaiDiffUtil.ContentComparable, Cloneable {

  //key
  private int index;

  //起止时间
  public double startSeconds;
  public double endSeconds;

  /**
   * Non-null by default so that contentEquals can call equals on it; it stays "empty" until a path
   * is assigned.
   */
  public String framePath = "empty";

  public boolean useFixedWidth;
  public int fixedWidth;

  public FrameBean(int indexSet, double startSeconds, double endSeconds) {
    this.index = indexSet;
    this.startSeconds = startSeconds;
    this.endSeconds = endSeconds;
  }

  private FrameBean(int indexSet, double startSeconds, double endSeconds, String framePath) {
    this.index = indexSet;
    this.framePath = framePath;
    this.startSeconds = startSeconds;
    this.endSeconds = endSeconds;
  }

  @Override
  public Object clone() {
    // Delegates to copy, so every field carries over and super.clone is never involved.
    return copy();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof FrameBean)) {
      return false;
    }
    FrameBean frameBean = (FrameBean) o;
    return index == frameBean.index;
  }

  public FrameBean copy() {
    FrameBean bean = new FrameBean(index, startSeconds, endSeconds, framePath);
    bean.useFixedWidth = useFixedWidth;
    bean.fixedWidth = fixedWidth;
    return bean;
  }

  @Override
  public int hashCode() {
    return index;
  }

  @Override
  public boolean contentEquals(Object o) {
    // Expects another FrameBean; any other type throws ClassCastException.
    FrameBean other = (FrameBean) o;
    return framePath.equals(other.framePath);
  }

  @Override
  public String toString() {
    return "FrameBean{" +
        "mIndex=" + index + ","
        + " mStartSeconds=" + startSeconds + ","
        + " mEndSeconds=" + endSeconds + ","
        + " mFramePath" + framePath
        + "}";
  }
}
