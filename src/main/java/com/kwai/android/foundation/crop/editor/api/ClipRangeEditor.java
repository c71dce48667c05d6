package com.kwai.android.foundation.crop.editor.api;

import com.kwai.android.foundation.crop.editor.CropContext;

/** Sets or clears the kept time range of the first track. */
public interface ClipRangeEditor {
  ClipRangeEditor setClipRange(double start, double duration);

  ClipRangeEditor clearClipRange();

  CropContext finish();
}
