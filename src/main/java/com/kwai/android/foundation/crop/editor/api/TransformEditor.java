package com.kwai.android.foundation.crop.editor.api;

import com.kwai.android.foundation.crop.editor.CropContext;

/** Puts the first track's layout back to its defaults. */
public interface TransformEditor {
  TransformEditor centerPosition();

  TransformEditor resetRotation();

  TransformEditor resetScale();

  TransformEditor resetCrop();

  CropContext finish();
}
