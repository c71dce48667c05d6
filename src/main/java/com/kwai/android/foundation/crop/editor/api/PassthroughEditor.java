package com.kwai.android.foundation.crop.editor.api;

import com.kwai.android.foundation.crop.editor.CropContext;

/** Only pushes the project to the preview. */
public interface PassthroughEditor {
  CropContext finish();
}
