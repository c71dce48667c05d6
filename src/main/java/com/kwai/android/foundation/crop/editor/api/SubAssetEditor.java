package com.kwai.android.foundation.crop.editor.api;

import com.kwai.android.foundation.crop.editor.CropContext;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.io.File;
import java.util.List;

/** The project's overlays (animated sub assets): listed, cleared, added and placed. */
public interface SubAssetEditor {
  List<EditorSdk2.AnimatedSubAsset> getSubAssets();

  SubAssetEditor clear();

  /** A still image shown for the whole project. */
  Placement addImage(File file);

  /** An animated image shown for duration seconds. */
  Placement addAnimatedImage(File file, double duration);

  /** Places one overlay: centre in percent of the output, scale in percent, rotation in degrees. */
  interface Placement {
    Placement rotation(double degrees);

    Placement centerX(double percent);

    Placement centerY(double percent);

    Placement scaleX(double percent);

    Placement scaleY(double percent);
  }

  CropContext finish();
}
