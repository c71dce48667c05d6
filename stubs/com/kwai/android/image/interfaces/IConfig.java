/* A stand-in of the Kwai image library's IConfig, written from its callers: how KwaiImg caches. */
package com.kwai.android.image.interfaces;

public interface IConfig {
  enum CacheType {
    /** Memory and disk caches are read and written. */
    FULL_CACHE,
    /** Every load goes to the source: the caches are neither read nor written. */
    NOCACHE
  }
}
