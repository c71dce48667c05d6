package com.kwai.android.foundation.crop.editor.api;

import com.kwai.android.foundation.crop.editor.CropContext;

/** Sets the scale of the first track. */
public interface CropTransform {
  CropTransform setScaleX(double scaleX);

  CropTransform setScaleY(double scaleY);

  CropContext finish();
}
