/*
 * Each setter returns the editor so calls chain, and finish ends the chain by returning the
 * CropContext.
 */
package com.kwai.android.foundation.crop.editor.api;

import com.kwai.android.foundation.crop.editor.CropContext;

/** Fills the area around the first track. */
public interface PaddingAreaEditor {
  PaddingAreaEditor setMarginColorBlack();

  PaddingAreaEditor setMarginColor(int argbColor);

  PaddingAreaEditor setPaddingImage(String imagePath);

  PaddingAreaEditor setBlurBackground();

  PaddingAreaEditor clearPaddingArea();

  CropContext finish();
}
