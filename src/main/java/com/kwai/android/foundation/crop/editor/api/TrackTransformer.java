package com.kwai.android.foundation.crop.editor.api;

import com.kwai.android.foundation.crop.editor.CropContext;

/** Edits the first track's transform (text layout). */
public interface TrackTransformer {
  CropContext finish();
}
