/* A stand-in of com.yxcorp.gifshow.log's CollectionUtils, written from its callers. */
package com.yxcorp.gifshow.log.utils;

import java.util.Collection;

public final class CollectionUtils {
  private CollectionUtils() {}

  public static boolean isEmpty(Collection<?> c) { return c == null || c.isEmpty(); }
}
