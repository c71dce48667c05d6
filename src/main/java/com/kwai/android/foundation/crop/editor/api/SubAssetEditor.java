package com.kwai.android.foundation.crop.editor.api;

import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.util.List;

/** The project's overlays (animated sub assets). */
public interface SubAssetEditor {
  List<EditorSdk2.AnimatedSubAsset> getSubAssets();

  CropContext finish();
}
