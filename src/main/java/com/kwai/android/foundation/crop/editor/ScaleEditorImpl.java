/*
 * Sets horizontal and vertical scale on the first track asset's transform, with no range check.
 * The project is pushed to the preview only when finish runs.
 */
package com.kwai.android.foundation.crop.editor;

import com.kwai.android.foundation.crop.editor.api.CropTransform;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

public final class ScaleEditorImpl implements CropTransform {

  private EditorSdk2.VideoEditorProject    project;
  private CropContext                 controller;

  ScaleEditorImpl(EditorSdk2.VideoEditorProject project, CropContext controller) {
    this.project = project;
    this.controller = controller;
  }

  @Override
  public CropTransform setScaleX(double scaleX) {
    // assetTransform must not be null; open sets it to an identity transform.
    // TransformEditorImpl.resetScale restores 100 on both axes.
    project.trackAssets[0].assetTransform.scaleX = scaleX;
    return this;
  }

  @Override
  public CropTransform setScaleY(double scaleY) {
    project.trackAssets[0].assetTransform.scaleY = scaleY;
    return this;
  }

  @Override
  public CropContext finish() {
    controller.syncProject();
    return controller;
  }
}
