/* A stand-in of the Kwai widget library's KwaiViewType, written from its callers: packs an
 * adapter's own view type (low 16 bits) with the segment it belongs to (HEADER, INNER, FOOTER). */
package com.kwai.android.widget.support.recycler.adapter;

public final class KwaiViewType {
  public static final int HEADER = 4096;
  public static final int INNER = 8192;
  public static final int FOOTER = 16384;

  private KwaiViewType() {}

  public static int makeKwaiViewType(int originViewType, int segment) {
    return (segment << 16) | (originViewType & 0xFFFF);
  }

  public static int getOriginViewType(int kwaiViewType) {
    return kwaiViewType & 0xFFFF;
  }

  public static int getSegment(int kwaiViewType) {
    return kwaiViewType >>> 16;
  }
}
