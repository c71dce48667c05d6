package com.kwai.android.foundation.crop.editor.api;

import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.video.editorsdk2.ThumbnailGeneratorResult;

import java.util.List;

/**
 * Makes frame images of a CropContext's project: for each frame the lookup may name an existing
 * file, else a bitmap is generated and the saver stores it; each result goes to onFrame, the list
 * to onFrameList at the end.
 */
public interface FrameTask {

  /** One frame at the clipped range's start. */
  Cancelable generateThumbnails(int width, int height, FrameCallback callback, FrameLookup lookup, FrameSaver saver);

  /** Frames every interval seconds across the clipped range. */
  Cancelable generateFrames(double interval, int width, int height, FrameCallback callback, FrameLookup lookup, FrameSaver saver);

  /** count frames spread evenly across the clipped range. */
  Cancelable generateFrameSeries(int count, int width, int height, FrameCallback callback, FrameLookup lookup, FrameSaver saver);

  interface Cancelable {
    void cancel();
  }

  interface FrameCallback<T> {
    void onFrame(CropContext crop, Object result, int index, long timeMs, double pts);

    void onFrameList(CropContext crop, List list, double pts);
  }

  interface FrameLookup {
    String find(CropContext crop, int index, long timeMs, double pts);
  }

  interface FrameSaver {
    String save(CropContext crop, ThumbnailGeneratorResult result, int index, long timeMs, double pts);
  }
}
