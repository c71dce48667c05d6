package com.kwai.android.foundation.crop.editor.api;

import com.kwai.android.foundation.crop.editor.CropContext;

/** Edits the first track's transform (text layout): placing method, position, rotation. */
public interface TrackTransformer {
  TrackTransformer setPositioningMethod(int method);

  TrackTransformer setPositionX(double positionX);

  TrackTransformer setPositionY(double positionY);

  TrackTransformer setRotation(double rotate);

  CropContext finish();
}
