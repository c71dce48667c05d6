/* A stand-in of the Kwai image library's load progress callback, written from KwaiImg's callers
 * (setImageLoadProgressListener): told how far a load into a KwaiImageView has come. */
package com.kwai.android.image.interfaces;

public interface ImageLoadProgressListener {
  /** level runs from 0 to 10000 (done). */
  void onProgress(int level);
}
