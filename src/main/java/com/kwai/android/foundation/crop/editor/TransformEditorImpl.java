/*
 * Puts the first track asset's layout back to fixed values: centred position, no rotation and
 * scale 100. It also removes the crop, writing to the shared project and to the context's crop
 * size. finish then refreshes the preview.
 */
package com.kwai.android.foundation.crop.editor;

import com.kwai.android.foundation.crop.editor.api.TransformEditor;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

/**
 * 关于基本排版变换编辑状态类
 */
public final class TransformEditorImpl implements TransformEditor {

  private EditorSdk2.VideoEditorProject    project;
  private CropContext                 controller;

  TransformEditorImpl(EditorSdk2.VideoEditorProject project, CropContext controller) {
    this.project = project;
    this.controller = controller;
  }

  @Override
  public TransformEditor centerPosition() {
    // Both axes get 50, the value this editor uses for the centre. This relies on open having
    // created assetTransform.
    project.trackAssets[0].assetTransform.positionX = 50f;
    project.trackAssets[0].assetTransform.positionY = 50f;
    return this;
  }

  @Override
  public TransformEditor resetRotation() {
    project.trackAssets[0].assetTransform.rotate = 0f;
    return this;
  }

  @Override
  public TransformEditor resetScale() {
    // These are the same fields ScaleEditorImpl sets, so this undoes any scale applied there.
    project.trackAssets[0].assetTransform.scaleX = 100f;
    project.trackAssets[0].assetTransform.scaleY = 100f;
    return this;
  }

  @Override
  public TransformEditor resetCrop() {
    // The project crop is cleared only when it exists. The context's crop size below is zeroed
    // either way.
    if (project.trackAssets[0].cropOptions != null){
      project.trackAssets[0].cropOptions.transform = null;
      project.trackAssets[0].cropOptions = null;
    }

    // Zeroing these makes getCropWidth and getCropHeight fall back to the computed project size.
    controller.cropHeight     = 0;
    controller.cropWidth      = 0;
    return this;
  }

  @Override
  public CropContext finish() {
    controller.syncProject();
    return controller;
  }
}
