/* A stand-in of com.yxcorp.gifshow.log's StringUtils, written from its callers. */
package com.yxcorp.gifshow.log.utils;

public final class StringUtils {
  private StringUtils() {}

  public static String nullToEmpty(String s) { return s == null ? "" : s; }

  public static String emptyIfNull(String s) { return nullToEmpty(s); }
}
