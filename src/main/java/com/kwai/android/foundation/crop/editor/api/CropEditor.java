package com.kwai.android.foundation.crop.editor.api;

import com.kwai.android.foundation.crop.editor.CropContext;

/** Sets the crop rectangle of the first track. */
public interface CropEditor {
  CropEditor setCropWidth(int width);

  CropEditor setCropHeight(int height);

  CropEditor setCropPositionX(double positionX);

  CropEditor setCropPositionY(double positionY);

  CropContext finish();
}
